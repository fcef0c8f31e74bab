/*
 * Groups the enums used to pick tabs, profile sections, extra actions and search filters.
 */
package com.obvoro.util;

public class EnumUtil {

	public enum TabEnum {
		NEARBY, MESSAGE, CONTACTS, ME;
	}

	public enum MeEnum {
		LYZW, GZQY, ZB, RWGL, YPJL,SETTING;
	}
	
	public enum MoreEnum{
		COLLECT,ATTENTION,COMPANY,
		TRAP,SEND,SIMILAR,GPS,
		SAVE,SUBMIT,YXPP,LYZW
		,GZQY,RWGL,YPJL,FBXZW;
	}
	
	/**
	 * Each constant carries mutable position and tag strings; enum constants are singletons, so a
	 * value set on one is seen by every user of that constant.
	 */
	public enum SearchEnum{
		ADDRESS,INDUSTRY,
		CLASS,TAG,SALARY,
		REWARD,SCALE,NATURE,
		STERN,PROFESSION,TEMPLATE,
		AGE,SEX,EDUCATION,LANGUAGE,
		HEIGHT,BIRTHDAY,NATION,NATIVEPLACE,MARRAY
		,YESNO,STATUS,HEALTHY;
		
		public String position = "";
		public void setPosition(String position){
			this.position = position;
		}
		public String tag = "";
		public void setTag(String tag){
			this.tag = tag;
		}
	}
}
