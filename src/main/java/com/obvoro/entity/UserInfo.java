/*
 * Holds one user's profile as plain strings, one field per value, with getters and setters. Being
 * Serializable, a whole instance can be put into an Intent or Bundle and read back on another
 * screen.
 */
package com.obvoro.entity;

import java.io.Serializable;

/**
 * 用户信息（个人或企业HR），属性均为服务器返回的文本
 */
public class UserInfo implements Serializable {

	/**
	 * The fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as null and nothing fills it in by default, so a getter returns null
	 * until its setter has run.
	 */
	private String userId;
	private String companyid;
	private String companyname;
	private String mobile;
	private String regtype;
	private String type;
	private String status;
	private String password;
	private String nickName;
	private String intention;
	private String headform;
	private String welfare;
	private String area;
	private String name;
	private String sex;
	private String nation;
	private String birthday;
	private String nativeplace;
	/**
	 * Height and weight are kept as text, so any numeric use needs parsing by the caller.
	 */
	private String height;
	private String weight;
	private String marriage;
	private String remark;
	private String cardno;
	private String nowstatus;
	private String healthy;
	private String usephone;
	/**
	 * Balance and amount are strings. Arithmetic on them means parsing first, and that parse fails
	 * on non-numeric text.
	 */
	private String balance;
	private String amount;
	private String complete;
	private String headphoto;
	private String signature;
	private String grade;
	private String postion;
	private String isFriend;
	private String tag;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRegtype() {
		return regtype;
	}

	public void setRegtype(String regtype) {
		this.regtype = regtype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIntention() {
		return intention;
	}

	public void setIntention(String intention) {
		this.intention = intention;
	}

	public String getHeadform() {
		return headform;
	}

	public void setHeadform(String headform) {
		this.headform = headform;
	}

	public String getWelfare() {
		return welfare;
	}

	public void setWelfare(String welfare) {
		this.welfare = welfare;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNativeplace() {
		return nativeplace;
	}

	public void setNativeplace(String nativeplace) {
		this.nativeplace = nativeplace;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getNowstatus() {
		return nowstatus;
	}

	public void setNowstatus(String nowstatus) {
		this.nowstatus = nowstatus;
	}

	public String getHealthy() {
		return healthy;
	}

	public void setHealthy(String healthy) {
		this.healthy = healthy;
	}

	public String getUsephone() {
		return usephone;
	}

	public void setUsephone(String usephone) {
		this.usephone = usephone;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
