/*
 * Shared helpers for the VEE rule code, holding no state apart from the injected mapper, sender
 * and Redis beans. parseType and getProfileField turn a data type and command code into a point
 * type, or into a target table and column, and checkDemandCmd feeds parseType. getVeeData,
 * getReadLast and getReqReadLast turn a stored value string into a Double by keeping only the text
 * before the first ';'. sendMsg looks up an event description cached in Redis under
 * VEE:EVENT:<type>, builds a JSON payload and hands it to SendCmd0901. sendDalMsg forwards a ready
 * message, and getDevice resolves a device by its address.
 */
package com.syviren.vee.common;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.dao.AmDeviceMapper;
import com.syviren.dto.AmrDeviceCom;
import com.syviren.model.AmDevice;
import com.syviren.model.AmrRead;
import com.syviren.utils.DateUtil;
import com.syviren.vee.dao.VeeConfigMapper;
import com.syviren.vee.send.SendCmd0901;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommonService {
	@Autowired
	VeeConfigMapper veeConfigMapper;

	@Autowired
	AmDeviceMapper amDeviceMapper;

	@Autowired
	SendCmd0901 sendCmd0901;

	/**
	 * Holds the event-description cache, which only sendMsg reads and fills.
	 */
	@Autowired
	InheRedisTemplate redisTemplate;

	// 通过判断类型，返回计量点类型
	public String parseType(String dataType, String cmd) {
		// Two passes decide the result. First the data type, or a demand command, picks 05, 06 or
		// 07, and any other data type is returned unchanged. Then a command matching VEE, one
		// digit and 0012 or 0112 overrides that with 09 or 10. Example: parseType("2", "VEE30012")
		// first gives 06, then 09.
		String type = dataType;
		if (checkDemandCmd(cmd) || "4".equals(dataType) || "6".equals(dataType) || "3".equals(dataType)) {
			type = "05";
		} else if ("2".equals(dataType)) {
			type = "06";
		} else if ("1".equals(dataType)) {
			type = "07";
		}
		// String.matches needs the whole command to fit, so "VEE30012X" is not overridden. cmd
		// must not be null here, even though checkDemandCmd tolerates null.
		if (cmd.matches("VEE[0-9]0012")) {
			type = "09";
		} else if (cmd.matches("VEE[0-9]0112")) {
			type = "10";
		}
		return type;

	}

	// 获取目标表名和目标字段
	public  String[] getProfileField(String icmd) {
		String cmds = "";
		String fields = "";
		Integer j = 0;
		String iTable = "";
		String[] result = new String[2];
		// Each pass loads one table's command list and its column list. The two comma lists are
		// parallel, so the n-th command maps to the n-th column, and any insertion must go at the
		// same position in both lists.
		for (int i = 0; i <= 6; i++) {
				if (i == 0) {
					iTable = "AMR_READ_KWH";
					cmds = "03000002,03100002,03200002,03300002,03030002,03130002,03230002,03330002,03050002,03150002,03250002,03350002,"
							+ "03040002,03140002,03240002,03340002,03060002,03160002,03260002,03360002,03070002,03080002,03090002,030A0002,"
							+ "03000002_P,03100002_P,03200002_P,03300002_P,03030002_P,03130002_P,03230002_P,03330002_P,03050002_P,03150002_P,03250002_P,03350002_P,"
							+ "03040002_P,03140002_P,03240002_P,03340002_P,03060002_P,03160002_P,03260002_P,03360002_P,03070002_P,03080002_P,03090002_P,030A0002_P";
					fields = "KWH,KWH_A,KWH_B,KWH_C,KWH_PA,KWH_PAA,KWH_PAB,KWH_PAC,KWH_PR,KWH_PRA,KWH_PRB,KWH_PRC,"
							+ "KWH_RA,KWH_RAA,KWH_RAB,KWH_RAC,KWH_RR,KWH_RRA,KWH_RRB,KWH_RRC,03070002,03080002,03090002,030A0002,"
							+ "KWH_PTCT,KWH_A_PTCT,KWH_B_PTCT,KWH_C_PTCT,KWH_PA_PTCT,KWH_PAA_PTCT,KWH_PAB_PTCT,KWH_PAC_PTCT,KWH_PR_PTCT,KWH_PRA_PTCT,KWH_PRB_PTCT,KWH_PRC_PTCT,"
							+ "KWH_RA_PTCT,KWH_RAA_PTCT,KWH_RAB_PTCT,KWH_RAC_PTCT,KWH_RR_PTCT,KWH_RRA_PTCT,KWH_RRB_PTCT,KWH_RRC_PTCT,03070002_PTCT,03080002_PTCT,03090002_PTCT,030A0002_PTCT";
				}
				if (i == 1) {
					iTable = "AMR_READ_U";
					cmds = "03471002,03471102,03471202,03471302,03461102,03461202,03461302,03431102,03431202,03431302,03471402,"
							+ "03471002_P,03471102_P,03471202_P,03471302_P,03461102_P,03461202_P,03461302_P,03431102_P,03431202_P,03431302_P,03471402_P,"
							+ "03451002,03451402,03461002,03461402,03431002,03431402,03451102,03451202,03451302,"
							+ "03451002_P,03451402_P,03461002_P,03461402_P,03431002_P,03431402_P,03451102_P,03451202_P,03451302_P";
					fields = "U,UA,UB,UC,UA_MAX,UB_MAX,UC_MAX,UA_MIN,UB_MIN,UC_MIN,UN,"
							+ "U_PTCT,UA_PTCT,UB_PTCT,UC_PTCT,UA_MAX_PTCT,UB_MAX_PTCT,UC_MAX_PTCT,UA_MIN_PTCT,UB_MIN_PTCT,UC_MIN_PTCT,UN_PTCT,"
							+ "U_AVE,UN_AVE,U_MAX,UN_MAX,U_MIN,UN_MIN,UA_AVE,UB_AVE,UC_AVE,"
							+ "U_AVE_PTCT,UN_AVE_PTCT,U_MAX_PTCT,UN_MAX_PTCT,U_MIN_PTCT,UN_MIN_PTCT,UA_AVE_PTCT,UB_AVE_PTCT,UC_AVE_PTCT";
				}
				if (i == 2) {
					iTable = "AMR_READ_I";
					cmds = "03470002,03470102,03470202,03470302,03460102,03460202,03460302,03430102,03430202,03430302,03470402,"
							+ "03470002_P,03470102_P,03470202_P,03470302_P,03460102_P,03460202_P,03460302_P,03430102_P,03430202_P,03430302_P,03470402_P,"
							+ "03450002,03450402,03460002,03460402,03430002,03430402,03450102,03450202,03450302,"
							+ "03450002_P,03450402_P,03460002_P,03460402_P,03430002_P,03430402_P,03450102_P,03450202_P,03450302_P";
					fields = "I,IA,IB,IC,IA_MAX,IB_MAX,IC_MAX,IA_MIN,IB_MIN,IC_MIN,I0,"
							+ "I_PTCT,IA_PTCT,IB_PTCT,IC_PTCT,IA_MAX_PTCT,IB_MAX_PTCT,IC_MAX_PTCT,IA_MIN_PTCT,IB_MIN_PTCT,IC_MIN_PTCT,I0_PTCT,"
							+ "I_AVE,IN_AVE,I_MAX,IN_MAX,I_MIN,IN_MIN,IA_AVE,IB_AVE,IC_AVE,"
							+ "I_AVE_PTCT,IN_AVE_PTCT,I_MAX_PTCT,IN_MAX_PTCT,I_MIN_PTCT,IN_MIN_PTCT,IA_AVE_PTCT,IB_AVE_PTCT,IC_AVE_PTCT";
				}
				if (i == 3) {
					iTable = "AMR_READ_MD";
					cmds = "04000006,04001006,04002006,04003006,04004006,"
							+ "04030006,04031006,04032006,04033006,04034006,04040006,04041006,04042006,04043006,04044006,"
							+ "04050006,04051006,04052006,04053006,04054006,04060006,04061006,04062006,04063006,04064006,"
							+ "04000006_P,04001006_P,04002006_P,04003006_P,04004006_P,04030006_P,04031006_P,04032006_P,04033006_P,04034006_P,04040006_P,04041006_P,04042006_P,04043006_P,04044006_P,"
							+ "04050006_P,04051006_P,04052006_P,04053006_P,04054006_P,04060006_P,04061006_P,04062006_P,04063006_P,04064006_P,"
							+ "04000006_TIME,04001006_TIME,04002006_TIME,04003006_TIME,04004006_TIME,04030006_TIME,04031006_TIME,04032006_TIME,04033006_TIME,04034006_TIME,04040006_TIME,04041006_TIME,04042006_TIME,04043006_TIME,04044006_TIME,"
							+ "04050006_TIME,04051006_TIME,04052006_TIME,04053006_TIME,04054006_TIME,04060006_TIME,04061006_TIME,04062006_TIME,04063006_TIME,04064006_TIME";
					fields = "MD,MD_T1,MD_T2,MD_T3,MD_T4,"
							+ "MD_PA,MD_PA_T1,MD_PA_T2,MD_PA_T3,MD_PA_T4,MD_RA,MD_RA_T1,MD_RA_T2,MD_RA_T3,MD_RA_T4,"
							+ "MD_PR,MD_PR_T1,MD_PR_T2,MD_PR_T3,MD_PR_T4,MD_RR,MD_RR_T1,MD_RR_T2,MD_RR_T3,MD_RR_T4,"
							+ "MD_PTCT,MD_T1_PTCT,MD_T2_PTCT,MD_T3_PTCT,MD_T4_PTCT,MD_PA_PTCT,MD_PA_T1_PTCT,MD_PA_T2_PTCT,MD_PA_T3_PTCT,MD_PA_T4_PTCT,"
							+ "MD_RA_PTCT,MD_RA_T1_PTCT,MD_RA_T2_PTCT,MD_RA_T3_PTCT,MD_RA_T4_PTCT,"
							+ "MD_PR_PTCT,MD_PR_T1_PTCT,MD_PR_T2_PTCT,MD_PR_T3_PTCT,MD_PR_T4_PTCT,MD_RR_PTCT,MD_RR_T1_PTCT,MD_RR_T2_PTCT,MD_RR_T3_PTCT,MD_RR_T4_PTCT,"
							+ "MD_TIME,MD_T1_TIME,MD_T2_TIME,MD_T3_TIME,MD_T4_TIME,MD_PA_TIME,MD_PA_T1_TIME,MD_PA_T2_TIME,MD_PA_T3_TIME,MD_PA_T4_TIME,"
							+ "MD_RA_TIME,MD_RA_T1_TIME,MD_RA_T2_TIME,MD_RA_T3_TIME,MD_RA_T4_TIME,"
							+ "MD_PR_TIME,MD_PR_T1_TIME,MD_PR_T2_TIME,MD_PR_T3_TIME,MD_PR_T4_TIME,MD_RR_TIME,MD_RR_T1_TIME,MD_RR_T2_TIME,MD_RR_T3_TIME,MD_RR_T4_TIME";
				}
				if (i == 4) {
					iTable = "AMR_READ_P";
					cmds = "03474002,03474102,03474202,03474302,03476002,03476102,03476202,03476302,03475002,03475102,03475202,03475302,"
							+ "03477002,03477102,03477202,03477302,03478002,03478102,03478202,03478302,03479002,03479102,03479202,03479302,"
							+ "03474002_P,03474102_P,03474202_P,03474302_P,03476002_P,03476102_P,03476202_P,03476302_P,03475002_P,03475102_P,03475202_P,03475302_P,"
							+ "03477002_P,03477102_P,03477202_P,03477302_P,03478002_P,03478102_P,03478202_P,03478302_P,03479002_P,03479102_P,03479202_P,03479302_P,"
							+ "03454002,03464002,03434002,03455002,03465002,03435002,03456002,03466002,03436002,03457002,03467002,03437002,03474902,"
							+ "03454002_P,03464002_P,03434002_P,03455002_P,03465002_P,03435002_P,03456002_P,03466002_P,03436002_P,03457002_P,03467002_P,03437002_P,03474902_P";
					fields = "PA,PAA,PAB,PAC,PR,PRA,PRB,PRC,RA,RAA,RAB,RAC,"
							+ "RR,RRA,RRB,RRC,PS,PSA,PSB,PSC,RS,RSA,RSB,RSC,"
							+ "PA_PTCT,PAA_PTCT,PAB_PTCT,PAC_PTCT,PR_PTCT,PRA_PTCT,PRB_PTCT,PRC_PTCT,RA_PTCT,RAA_PTCT,RAB_PTCT,RAC_PTCT,"
							+ "RR_PTCT,RRA_PTCT,RRB_PTCT,RRC_PTCT,PS_PTCT,PSA_PTCT,PSB_PTCT,PSC_PTCT,RS_PTCT,RSA_PTCT,RSB_PTCT,RSC_PTCT,"
							+ "PA_AVE,PA_MAX,PA_MIN,RA_AVE,RA_MAX,RA_MIN,PR_AVE,PR_MAX,PR_MIN,RR_AVE,RR_MAX,RR_MIN,03474902,"
							+ "PA_AVE_PTCT,PA_MAX_PTCT,PA_MIN_PTCT,RA_AVE_PTCT,RA_MAX_PTCT,RA_MIN_PTCT,PR_AVE_PTCT,PR_MAX_PTCT,PR_MIN_PTCT,RR_AVE_PTCT,RR_MAX_PTCT,RR_MIN_PTCT,03474902_PTCT";
				}
				if (i == 5) {
					iTable = "AMR_READ_PF";
					cmds = "03472002,03472102,03472202,03472302,"
							+ "03472002_P,03472102_P,03472202_P,03472302_P,"
							+ "03452102,03452202,03452302,03452002,"
							+ "03462102,03462202,03462302,03462002,"
							+ "03432102,03432202,03432302,03432002,"
							+ "03452102_P,03452202_P,03452302_P,03452002_P,"
							+ "03462102_P,03462202_P,03462302_P,03462002_P,"
							+ "03432102_P,03432202_P,03432302_P,03432002_P";
					fields = "PF,PFA,PFB,PFC,PF_PTCT,PFA_PTCT,PFB_PTCT,PFC_PTCT,"
							+ "PFA_AVE,PFB_AVE,PFC_AVE,PF_AVE,PFA_MAX,PFB_MAX,PFC_MAX,PF_MAX,PFA_MIN,PFB_MIN,PFC_MIN,PF_MIN,"
							+ "PFA_AVE_PTCT,PFB_AVE_PTCT,PFC_AVE_PTCT,PF_AVE_PTCT,PFA_MAX_PTCT,PFB_MAX_PTCT,PFC_MAX_PTCT,PF_MAX_PTCT,PFA_MIN_PTCT,PFB_MIN_PTCT,PFC_MIN_PTCT,PF_MIN_PTCT";
				}
				if (i == 6) {
					iTable = "AMR_READ_F";
					cmds = "03473002,03473102,03473202,03473302,"
							+ "03473002_P,03473102_P,03473202_P,03473302_P,"
							+ "03453002,03453102,03453202,03453302,"
							+ "03463002,03463102,03463202,03463302,"
							+ "03433002,03433102,03433202,03433302,"
							+ "03453002_P,03453102_P,03453202_P,03453302_P,"
							+ "03463002_P,03463102_P,03463202_P,03463302_P,"
							+ "03433002_P,03433102_P,03433202_P,03433302_P";
					fields = "F,FA,FB,FC,F_PTCT,FA_PTCT,FB_PTCT,FC_PTCT,"
							+ "F_AVE,FA_AVE,FB_AVE,FC_AVE,"
							+ "F_MAX,FA_MAX,FB_MAX,FC_MAX,"
							+ "F_MIN,FA_MIN,FB_MIN,FC_MIN,"
							+ "F_AVE_PTCT,FA_AVE_PTCT,FB_AVE_PTCT,FC_AVE_PTCT,"
							+ "F_MAX_PTCT,FA_MAX_PTCT,FB_MAX_PTCT,FC_MAX_PTCT,"
							+ "F_MIN_PTCT,FA_MIN_PTCT,FB_MIN_PTCT,FC_MIN_PTCT";
				}
                // Split and searched again on every pass, because cmds and fields are replaced for
                // each table.
                String[] fieldList = fields.split(",");
                List<String> arrCmdList = Arrays.asList(cmds.split(","));
                // indexOf uses equals, so only an exact, case-sensitive match counts. "03100002"
                // hits index 1 of the first table and yields {"AMR_READ_KWH", "KWH_A"}, and
                // "03000002_P" hits index 24 and yields KWH_PTCT.
                j = arrCmdList.indexOf(icmd);
                if (j >= 0) {
                	result[0]=iTable;
                	result[1]=fieldList[j];
                    // Stops at the first table that holds the command, so a code listed in two
                    // tables resolves to the earlier one.
                    break;
                }
		}
		// When no table has the command, both slots stay null, so callers must check result[0]
		// before using it.
		return result;
	}

	public Double getVeeData(String realValue) {
		// Returns 0.0 instead of throwing when realValue is null or not numeric, because every
		// exception is caught and only printed.
		Double currentValue = 0.0;
		try {
			// A value may carry extra parts after ';', and only the first part is parsed; for
			// example "12.5;3" gives 12.5.
			if (realValue.split(";").length > 1) {
				currentValue = Double.parseDouble(realValue.split(";")[0]);
			} else {
				currentValue = Double.parseDouble(realValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentValue;
	}

    /**
     * check is demand
     * @param cmd
     * @return
     */
    public Boolean checkDemandCmd(String cmd) {
    	// True only for a non-null command that starts with 04 and ends in 106 or 109, for example
    	// "04000106". A command of exactly "04" reaches substring with a negative start and
    	// throws, so such codes need at least three characters.
    	Boolean iResult=false;
        if ((cmd != null) && cmd.startsWith("04") && ("106".equals(cmd.substring(cmd.length() - 3, cmd.length()))
                || "109".equals(cmd.substring(cmd.length() - 3, cmd.length())))) {
        	iResult=true;
        }
        return iResult;
    }
	/* 获取当前采集电能表数据
	 * 
	 */
	public Double getReadLast(String deviceNum, String dataType, String cmd, Date time) throws Exception {
		AmrRead qry = new AmrRead();
		qry.setDataType(dataType);
		qry.setDeviceNum(deviceNum);
		qry.setReadTime(time);
		qry.setFieldName(cmd);
		// Filters by device number, data type, field name and read time; the selectByLastTime
		// mapping decides which record counts as the last one.
		AmrRead amrRead = veeConfigMapper.selectByLastTime(qry);
		// -1.0 tells callers that no record was found. Unlike getVeeData, a stored value that
		// fails to parse throws to the caller.
		Double lastValue = -1.0;
		if (amrRead != null) {
			String realValue = amrRead.getRealValue();
			if (realValue.split(";").length > 1) {
				lastValue = Double.parseDouble(realValue.split(";")[0]);
			} else {
				lastValue = Double.parseDouble(realValue);
			}
		}
		return lastValue;
	}

	/* 获取当前采集电能表数据
	 * 
	 */
	public Double getReqReadLast(String deviceCode, String dataType, String cmd, Date sTime, Date eTime)
			throws Exception {
		AmrRead qry = new AmrRead();
		qry.setDataType(dataType);
		qry.setDeviceCode(deviceCode);
		qry.setFieldName(cmd);
		qry.setStartTime(sTime);
		qry.setFinishTime(eTime);
		// Works like getReadLast but filters by device code and a start/finish window instead of a
		// device number and one read time; -1.0 again means nothing was found.
		AmrRead amrRead = veeConfigMapper.selectByReqLastTime(qry);
		Double lastValue = -1.0;
		if (amrRead != null) {
			String realValue = amrRead.getRealValue();
			if (realValue.split(";").length > 1) {
				lastValue = Double.parseDouble(realValue.split(";")[0]);
			} else {
				lastValue = Double.parseDouble(realValue);
			}
		}
		return lastValue;
	}



	/**
	 * Sends an event message; the event description is cached in redis.
	 * @param type
	 * @param device
	 * @param time
	 * @param amt
	 * @param cmd
	 * @param refCode
	 * @throws Exception
	 */
	public void sendMsg(String type, AmrDeviceCom device, Date time, String amt, String cmd, String refCode)
			throws Exception {
		String target = "inhe-ami-msg";
		String addr=null;
		String eventDesc="";
		// Cache-aside lookup: a hit reads Redis, and a miss queries the mapper and stores the
		// answer for 10 days. Later description edits in the database therefore show up only after
		// the key expires or is removed.
		if(redisTemplate.hasKey("VEE:EVENT:"+type)) {
			eventDesc = redisTemplate.getValue("VEE:EVENT:"+type);
		}else {
			eventDesc = veeConfigMapper.selectDescByEid(type);
			redisTemplate.set("VEE:EVENT:"+type, eventDesc, 10L, TimeUnit.DAYS);
		}
		JSONObject param = new JSONObject();
		// Without a device, both name fields become N/A and addr stays null, and it is passed on
		// to send as is.
		if(device!=null) {
			addr = device.getDeviceAddress();
			// A device with no description still gets an empty dname, so the key is always
			// present.
			if(device.getDesc()==null) {
				param.put("dname", "");
			}else {
				param.put("dname", device.getDesc());
			}
			param.put("device_num", device.getDeviceNum());
		}else {
			param.put("dname", "N/A");
			param.put("device_num", "N/A");
		}
		// Falls back to N/A when the lookup above produced no description.
		if(eventDesc!=null) {
			param.put("ename", eventDesc);
		}else {
			param.put("ename", "N/A");
		}
		param.put("time", DateUtil.dateToString(time, "yyyy-MM-dd HH:mm:ss"));
		param.put("amt", amt);
		param.put("field_name", cmd);
		// The payload keys are dname, device_num, ename, time, amt and field_name; the event type
		// and refCode travel as separate arguments.
		sendCmd0901.send(target, addr, type, param.toJSONString(), refCode);

	}
	
	public void sendDalMsg(String target, JSONObject msg) throws Exception {
		// Passes the caller's JSON through unchanged; no description lookup or field filling
		// happens here.
		sendCmd0901.sendMsg(target, msg);

	}
	public AmDevice getDevice(String deviceAddr) throws Exception {
		AmDevice device = amDeviceMapper.selectByDeviceAddress(deviceAddr);
		// Turns a missing device into an exception, so callers never receive null and must handle
		// the failure instead.
		if (device==null) {
			throw new Exception("device not found");
    	}
		return device;

	}	
	
}
