/*
 * Wraps a DmmCommander for multimeter tests behind a lazily created shared instance. dmmInit
 * stores the commander's init result in the static iniState. Each test method returns null, and
 * each safety check returns true, unless a commander exists and iniState is set. dmmStop stops the
 * commander, clears iniState and drops both the commander and the shared instance, so the next
 * getInstance builds a new one with a fresh commander.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DmmCommander;
import com.ralvivan.DmmCommanderFactory;

/**
 * 
 * 此类用来进行万用表测试 
 *
 */
public class StDmmTest {
	public static StDmmTest mStDmmTest = null;
	/**
	 * Built when the instance is created and set to null by dmmStop; after that, this instance's
	 * guarded methods return only their fallbacks.
	 */
	public DmmCommander dmmCommander =  DmmCommanderFactory.newCommander();
	/**
	 * Static and shared by all instances. Only dmmInit and dmmStop write
	 * it.
	 */
	public static boolean iniState = false;
	
	public static StDmmTest getInstance(){
		if(mStDmmTest==null)mStDmmTest=new StDmmTest();
		return mStDmmTest;
	}
	/**
	 * 检查万用表是否存在
	 */
	public boolean checkDmmExist(){
		return dmmCommander.checkExist();
	}
	/**
	 * 项目初始化
	 */
	public boolean dmmInit(){
		// Overwritten on each call, so a failed re-init switches off a session that was working
		// before.
		iniState = dmmCommander.init();
		return iniState;
	}
	/**
	 * 检查测试结束之后测试夹是否处于安全状态
	 * @throws InterruptedException
	 */
	public boolean ifSaftExit() throws InterruptedException{
		// Reports safe when nothing is initialized to check.
		if(dmmCommander==null||!iniState)return true;
		return dmmCommander.isSafeExit();
	}
	
	/**
	 * 停止测试
	 */
	public boolean dmmStop(){
		// When nothing was initialized, only the flag is cleared and the shared instance is kept.
		if(dmmCommander==null||!iniState)
		{
			iniState = false;
			return true;
		}
		boolean flag = dmmCommander.stop();
		iniState = false;
		// Callers still holding this object afterwards get null results; they must call
		// getInstance and dmmInit again.
		dmmCommander = null;
		mStDmmTest = null;
		return flag;
	}
	/**
	 * 检查是否处于测试状态
	 */
	public boolean jzIsSaftExit() throws InterruptedException{
		if(dmmCommander == null || !iniState)return true;
		return dmmCommander.jzIsSafeExit();
	}
	
	/**
	 * 直流电压 测试
	 */
	public DmmResult dmmDirectCurrentTest(){
		if(dmmCommander == null || !iniState)return null;
		return dmmCommander.directCurrentTest();
		
	}
	/**
	 * 交流电压 测试
	 */
	public DmmResult dmmAlternatingCurrentTest(){
		if(dmmCommander == null || !iniState)return null;
		return dmmCommander.alternatingCurrentTest();
	}
	
	/**
	 * 电容测试
	 */
	public DmmResult dmmCapacityTest(){
		if(dmmCommander == null || !iniState)return null;
		return dmmCommander.capacityTest();
	}
	/**
	 * 绝缘电阻测试
	 */
	public DmmResult dmmInsulationTest(){
		if(dmmCommander == null || !iniState)return null;
		return dmmCommander.insulationTest();
	}
	/**
	 * 环阻测试
	 */
	public DmmResult dmmLoopResistanceTest(){
		if(dmmCommander == null || !iniState)return null;
		return dmmCommander.loopResistanceTest();
	}
	/**
	 * 环阻测试
	 * @param type <br>R100
	 *                <br>R600
	 *                 <br>R1000
	 *                 <br>R2000
	 *                 <br>R5600
	 *                 <br>R10000
	 *                 <br>R20000
	 */
	public DmmResult dmmJLr(int type){
		if(dmmCommander == null || !iniState)return null;
		return dmmCommander.loopResistanceTestAt(type);
	}
	
	/**
	 * 测试项枚举type
	 *
	 */
	public enum DmmResultType{
		dc,    //直流电压
		ac,    //交流电压
		cp,    //电容
		is,    //绝缘电阻
		lr,    //环阻测试
		j100lr,  //100级
		j600lr,
		j1000lr,
		j2000lr,
		j5600lr,
		j10000lr,
		j20000lr; //20000级
	}
	/**
	 * 本次测试的结果的状态
	 *
	 */
	public enum DmmReslutState{
		normal, //正常
		abnormal; //不正常
	}
	/**
	 * 测试结果实体
	 *
	 */
	public static class DmmResult{
		public DmmResultType type;
		public DmmReslutState state;
		public double value;
		public String unit;
		public String abnoralInfo;
		@Override
		public String toString() {
			// Prints each field on its own line; a null type, state, unit or info appears as the
			// text null.
			StringBuffer sb = new StringBuffer();
			sb.append("DmmResult=").append("\n{")
			.append("\n  type=").append(type).append(", ")
			.append("\n  state=").append(state).append(", ")
			.append("\n  value=").append(value).append(", ")
			.append("\n  unit='").append(unit).append('\'').append(", ")
			.append("\n  abnoralInfo='").append(abnoralInfo).append('\'')
			.append("\n}");
			return sb.toString();
		}
		
	}

}
