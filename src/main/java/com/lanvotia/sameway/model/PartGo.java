package com.lanvotia.sameway.model;

/**
 * Plain holder for one activity post together with its creator's profile. Every field is a String,
 * including level, medal, state and the people fields, so callers parse any numeric value
 * themselves.
 */
public class PartGo {
	// 动态id
	private String partGoId;
	//动态主人的id
	private String createUserId;
	// 活动主题
	private String partGoTheme;
	// 活动时间
	private String partGoTime;
	// 发起地点(经纬度)
	private String partGoPosition;
	// 动态主人头像图片路径
	private String userPhoto;
	// 动态图片路径
	private String imgTheme;
	// 发起时间
	private String createTime;
	 
    /**
     * Distinct from createUserId. Nothing in this class keeps the two in step.
     */
    private String userId;
    
    private String userSex;
    
    private String userLev;
    
    private String userSign;
    
    private String userNickName;
    
    private String userMedal;
    
    /**
     * State is kept as an undocumented String code. The setter accepts any value.
     */
    private String partyGoState;
    
    /**
     * partyPeople and applayPepople are stored as given. No format or count rule is applied here.
     */
    private  String partyPeople;
    
    private String applayPepople;
    
    /**
     * Text for the medal, separate from the userMedal code above it. Both may be set
     * independently.
     */
    private String medalName;

	/**
	 * @return the medalName
	 */
	public String getMedalName() {
		return medalName;
	}

	/**
	 * @param medalName the medalName to set
	 */
	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	/**
	 * @return the applayPepople
	 */
	public String getApplayPepople() {
		return applayPepople;
	}

	/**
	 * @param applayPepople the applayPepople to set
	 */
	public void setApplayPepople(String applayPepople) {
		this.applayPepople = applayPepople;
	}
	
	

	/**
	 * @return the partyPeople
	 */
	public String getPartyPeople() {
		return partyPeople;
	}

	/**
	 * @param partyPeople the partyPeople to set
	 */
	public void setPartyPeople(String partyPeople) {
		this.partyPeople = partyPeople;
	}

	/**
	 * @return the partyGoState
	 */
	public String getPartyGoState() {
		return partyGoState;
	}

	/**
	 * @param partyGoState the partyGoState to set
	 */
	public void setPartyGoState(String partyGoState) {
		this.partyGoState = partyGoState;
	}

	

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the userSign
	 */
	public String getUserSign() {
		return userSign;
	}

	/**
	 * @param userSign the userSign to set
	 */
	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	/**
	 * @return the userNickName
	 */
	public String getUserNickName() {
		return userNickName;
	}

	/**
	 * @param userNickName the userNickName to set
	 */
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	/**
	 * @return the userMedal
	 */
	public String getUserMedal() {
		return userMedal;
	}

	/**
	 * @param userMedal the userMedal to set
	 */
	public void setUserMedal(String userMedal) {
		this.userMedal = userMedal;
	}

	/**
	 * @return the userSex
	 */
	public String getUserSex() {
		return userSex;
	}

	/**
	 * @param userSex the userSex to set
	 */
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	/**
	 * @return the userLev
	 */
	public String getUserLev() {
		return userLev;
	}

	/**
	 * @param userLev the userLev to set
	 */
	public void setUserLev(String userLev) {
		this.userLev = userLev;
	}

	/**
	 * @return the imgTheme
	 */
	public String getImgTheme() {
		return imgTheme;
	}

	/**
	 * @param imgTheme the imgTheme to set
	 */
	public void setImgTheme(String imgTheme) {
		this.imgTheme = imgTheme;
	}
	
	

	/**
	 * @return the partGoId
	 */
	public String getPartGoId() {
		return partGoId;
	}

	/**
	 * @param partGoId the partGoId to set
	 */
	public void setPartGoId(String partGoId) {
		this.partGoId = partGoId;
	}

	/**
	 * @return the createUserId
	 */
	public String getCreateUserId() {
		return createUserId;
	}

	/**
	 * @param createUserId the createUserId to set
	 */
	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the userPhoto
	 */
	public String getUserPhoto() {
		return userPhoto;
	}

	/**
	 * @param userPhoto the userPhoto to set
	 */
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	/**
	 * @return the partGoTheme
	 */
	public String getPartGoTheme() {
		return partGoTheme;
	}

	/**
	 * @param partGoTheme the partGoTheme to set
	 */
	public void setPartGoTheme(String partGoTheme) {
		this.partGoTheme = partGoTheme;
	}

	/**
	 * @return the partGoTime
	 */
	public String getPartGoTime() {
		return partGoTime;
	}

	/**
	 * @param partGoTime the partGoTime to set
	 */
	public void setPartGoTime(String partGoTime) {
		this.partGoTime = partGoTime;
	}

	/**
	 * @return the partGoPosition
	 */
	public String getPartGoPosition() {
		return partGoPosition;
	}

	/**
	 * @param partGoPosition the partGoPosition to set
	 */
	public void setPartGoPosition(String partGoPosition) {
		this.partGoPosition = partGoPosition;
	}

	
}
