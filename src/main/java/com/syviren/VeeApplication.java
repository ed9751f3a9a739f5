/*
 * Boots the Spring application from main, then, through the ApplicationRunner callback, calls
 * ruleService.init once with the argument "0" after the context is ready.
 */
package com.syviren;

import com.syviren.vee.common.RuleService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class VeeApplication implements ApplicationRunner{
	@Autowired
	RuleService ruleService;

	public static void main(String[] args) {
		SpringApplication.run(VeeApplication.class, args);
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {
		// Every injected bean exists by the time run is called, so ruleService is set here.
		ruleService.init("0");
	}

}
