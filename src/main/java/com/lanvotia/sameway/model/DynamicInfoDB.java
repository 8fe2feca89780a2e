/*
 * Holds one published feed entry as a LitePal DataSupport record, shaped after the JSON sample in
 * the class comment, and can also be written with Java serialization. Apart from toString, every
 * method is a getter or setter, and several getters substitute a fallback for null or empty values
 * so callers get a usable string. Fields marked @Column(ignore = true) live only in memory, while
 * the others, public or private, are not excluded from LitePal's mapping. Unlike DynamicDB, counts
 * and the like and collect states are ints here.
 */
package com.lanvotia.sameway.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class DynamicInfoDB extends DataSupport implements Serializable {

    /**
     *
     {
     "id": 25,
     "userId": "",
     "sex": "boy",
     "nickName": "",
     "headIcon": "",
     "lev": 2,
     "animationName": "",
     "animationType": 0,
     "did":275,
     "tagsType": "",
     "tagsTotal": 0,
     "temperature": "1",
     "weather": "2",
     "systemAccount": "",
     "area": "",
     "province": "",
     "city": "",
     "currentLongitude": "",
     "currentLatitude": "",
     "currentAddress": "",
     "currentPostCode": "",
     "detailedLocation": "",
     "elevation": "km",
     "createTime": "",
     "imageWidthAndHeight": "[{\"bigImgUrl\":\"\",\"bg\":\"000000\",\"endWh\":{\"endHeight\":1334,\"endWidth\":750},\"smallImgUrl\":\"\",\"starter\":\"c\",\"startRight\":0,\"starttop\":0,\"startWh\":{\"startHeight\":750,\"startWidth\":750}}]",
     "isStayLocation": 0,
     "dynamicType": "common",
     "dyctype": "",
     "releasePlace": "[]",
     "destination": "[]",
     "postCode": "",
     "isHot": false,
     "imageCollection": "",
     "tagCollection": "",
     "ext": "{\"dialogAddress\":\"温度2，天气1\"}",
     "reprintState": 0,
     "greatNumber": 1,
     "commentsNumber": 0,
     "readNum": 1,
     "greateState": 0,
     "collectState": 0,
     "addressTag": "",
     "currentCity": "",
     "isLastOfAddress": 0,
     "fromPlace": "",
     "toPlace": "",
     "placeDistance": "",
     "celebrityMedal": 0
     }
     **/

    private static final long serialVersionUID = 1L;
    /**
     * An int here but a String in DynamicDB, so copying an id between the two classes needs a
     * String.valueOf or Integer.parseInt step.
     */
    private int id;                //动态Id（根据时间戳随机数生成的，保证了唯一性）
    private String userId;        //用户ID
    private String content;        //发布动态内容信息
    private String detailedLocation;//最后的详细地址
    private String imageWidthAndHeight;//图片信息bu首张图片的宽高：例【imgUrl|bg|startWh:{startWidth:100,startHeight:100}|startRight
    // :0|starttop:0|starter:c|endWh:{endWidth:100,endHeight:100},图片URL|颜色|滤镜参数|图片左边距|图片上边距|滤镜颜色|滤镜编号|图片宽|图片高,,,
    private int isStayLocation;// 是否停留在此地址  0 不停留  1停留
    private String createTime;    //动态创建时间
    private String dynamicType;//动态条目类型: 普通-common  系统动态-sys  福利-welfare  模板动态-template 搜索动态--seach  广告-ad
    private String dycType;        //动态类型：欢迎下乡-common  founo活动-welfare 每日塔罗-
    private int readNum;          //阅读量
    private String releasePlace;//发布地点： 数据格式：
    private String destination;//目的地 数据格式：
    private String postCode;//地址 邮编 数据格式 ：
    private String imageCollection;//动态图片集合（不计首张，只保存100x100比例的图片）
    private String tagCollection;//标签集合
    private String tagsCreateTime;//切图标签创建时间
    private String weather;//天气 类型
    private String temperature;//温度  高低
    private String elevation;//海拔

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetailedLocation() {
        // Null becomes "", so callers can display or append the result without a null check.
        return detailedLocation == null ? "" : detailedLocation;
    }

    public void setDetailedLocation(String detailedLocation) {
        this.detailedLocation = detailedLocation;
    }

    /**
     * A new instance holds 0, which the field comment lists as not staying.
     */
    public int getIsStayLocation() {
        return isStayLocation;
    }

    public void setIsStayLocation(int isStayLocation) {
        this.isStayLocation = isStayLocation;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getReleasePlace() {
        // TextUtils.isEmpty is true for null and for a zero-length string, so both come back as ""
        // and the result is never null.
        return TextUtils.isEmpty(releasePlace) ? "" : releasePlace;
    }

    public void setReleasePlace(String releasePlace) {
        this.releasePlace = releasePlace;
    }

    public String getDestination() {
        // Same null-or-empty to "" rule as getReleasePlace.
        return TextUtils.isEmpty(destination) ? "" : destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getImageCollection() {
        // Never null: null or empty collapses to "", so if a caller splits the result on a
        // separator, it gets one empty element rather than a NullPointerException.
        return TextUtils.isEmpty(imageCollection) ? "" : imageCollection;
    }

    public void setImageCollection(String imageCollection) {
        this.imageCollection = imageCollection;
    }

    public String getTagCollection() {
        return TextUtils.isEmpty(tagCollection) ? "" : tagCollection;
    }

    public void setTagCollection(String tagCollection) {
        this.tagCollection = tagCollection;
    }

    private String sex;            //性别 boy    girl
    private String nickName;    //用户昵称
    private String headIcon;    //用户头像
    /**
     * Stored as a String even though the levels are numbered, so compare with "2".equals(getLev())
     * rather than ==.
     */
    private String lev;            //动态等级（0-普通 1-高级 2-超级 3-国家级）
    private int celebrityMedal;        //是否有名人或网红勋章（0-没有 1-名人 2-网红）
    private String medalName;      //勋章名称 例：创客66666
    private int greatNumber;    //粉赞数量
    private int commentsNumber;    //评论数量
    /**
     * An int here, while DynamicDB keeps the same like state as a String.
     */
    private int greateState;//点赞状态 0未点赞  1已点赞
    private int collectState;// 0 收藏  1已收藏
    private String currentCity;// 当前城市
    private String addressTag;// 地址标签   
    private int isLastOfAddress;// 地址标签  是否是最后一个标签   0 不是  1是
    private int tagsState;//标签的使用状态  0 使用  1 关闭 -1 删除
    private String fromPlace;//出发地
    private String toPlace;//目的地
    /**
     * Public and without an ignore marker, so unlike the same-named field in DynamicDB it is not
     * excluded from LitePal's mapping; it defaults to 0, which is neither of the two listed
     * states.
     */
    public int dycSendState = 0;//区分状态  1 成功  2失败
    private String placeDistance;//两地距离
    private String deleteToken;
    private String targetPostCode;//目的地邮编
    private int extId;
    private int tagsId;// 标签id
    private int did;//点赞与评论的ID
    private String systemAccount;
    /**
     * Public, so a direct read can see null, while getRemindUserId turns null or empty into "";
     * use the getter when a non-null value is needed.
     */
    public String remindUserId;//提醒朋友
    /**
     * Memory-only: LitePal skips this field, so its value does not survive a save and reload.
     */
    @Column(ignore = true)
    public String tagType;//拍照区分使用的类型 首页拍照 or 发布器拍照

    /**
     * Has no accessor and no ignore marker: it is read and written directly and is not excluded
     * from LitePal's mapping.
     */
    public String tagTypeCollection;
    /**
     * Public but normally read through getExt, which turns null into "{}"; a direct read of this
     * field still sees null.
     */
    public String ext;
    /**
     * Because the field itself is named isHot, the bean accessors are isHot() and setHot().
     */
    public boolean isHot;// 是否是精彩
    @Column(ignore = true)
    public int imgPos = 0;//图片的位置
    private String tagsName;//标签的名字
    /**
     * From here through isSinaShare every field is memory-only; LitePal skips them, but Java
     * serialization still carries them because none is transient.
     */
    @Column(ignore = true)
    public String bowsePower;//分享权限  公开all  私密 own
    @Column(ignore = true)
    public String deleteState;//是否是自己的发布    0 自己 1 他人
    @Column(ignore = true)
    public boolean isCanSupper = true;//能否点赞  true 可以  false 不可以
    /**
     * Serializing an instance whose userInfo is non-null requires that UserDB object to be
     * serializable too.
     */
    @Column(ignore = true)
    public UserDB userInfo;//发活动的人的信息
    @Column(ignore = true)
    public boolean isWechatShare = false;//是否开启微信分享
    @Column(ignore = true)
    public boolean isQzoneShare = false;//是否开启qq分享
    @Column(ignore = true)
    public boolean isSinaShare = false;//是否开启新浪微博分享

    public String getTargetPostCode() {
        return targetPostCode;
    }

    public void setTargetPostCode(String targetPostCode) {
        this.targetPostCode = targetPostCode;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getElevation() {
        return elevation;
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }

    public String getSystemAccount() {
        return systemAccount;
    }

    public void setSystemAccount(String systemAccount) {
        this.systemAccount = systemAccount;
    }

    public void setImageWidthAndHeight(String imageWidthAndHeight) {
        this.imageWidthAndHeight = imageWidthAndHeight;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    /**
     * Returns the raw value with no fallback, unlike getImageCollection, so code that parses it
     * must handle null.
     */
    public String getImageWidthAndHeight() {
        return imageWidthAndHeight;
    }

    public String getTagsCreateTime() {
        return tagsCreateTime;
    }

    public void setTagsCreateTime(String tagsCreateTime) {
        this.tagsCreateTime = tagsCreateTime;
    }

    public int getTagsState() {
        return tagsState;
    }

    public void setTagsState(int tagsState) {
        this.tagsState = tagsState;
    }


    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public int getTagsId() {
        return tagsId;
    }

    public void setTagsId(int tagsId) {
        this.tagsId = tagsId;
    }

    public String getTagsName() {
        return tagsName;
    }

    public void setTagsName(String tagsName) {
        this.tagsName = tagsName;
    }

    public String getDeleteToken() {
        return deleteToken;
    }

    public void setDeleteToken(String deleteToken) {
        this.deleteToken = deleteToken;
    }

    public String getRemindUserId() {
        return TextUtils.isEmpty(remindUserId) ? "" : remindUserId;
    }

    public void setRemindUserId(String remindUserId) {
        this.remindUserId = remindUserId;
    }


    public int getImgPos() {
        return imgPos;
    }

    public void setImgPos(int imgPos) {
        this.imgPos = imgPos;
    }


    public int getExtId() {
        return extId;
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    public String getExt() {
        // Only null is replaced, so a caller parsing the result as a JSON object gets an empty
        // object instead of a null; any other value comes back exactly as stored.
        return ext == null ? "{}" : ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public UserDB getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserDB userInfo) {
        this.userInfo = userInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getLev() {
        return lev;
    }

    public void setLev(String lev) {
        this.lev = lev;
    }

    public int getCelebrityMedal() {
        return celebrityMedal;
    }

    public void setCelebrityMedal(int celebrityMedal) {
        this.celebrityMedal = celebrityMedal;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public int getGreatNumber() {
        return greatNumber;
    }

    public void setGreatNumber(int greatNumber) {
        this.greatNumber = greatNumber;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    public void setCommentsNumber(int commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    /**
     * 0 is both Java's default for a fresh instance and the not-liked value, so an entry whose
     * state was never set reads as not liked.
     */
    public int getGreateState() {
        return greateState;
    }

    public void setGreateState(int greateState) {
        this.greateState = greateState;
    }

    public int getCollectState() {
        return collectState;
    }

    public void setCollectState(int collectState) {
        this.collectState = collectState;
    }

    public String getCurrentCity() {
        // Null or empty yields a fixed placeholder city name, so display code always gets text; a
        // stored value such as "Beijing" comes back unchanged.
        return TextUtils.isEmpty(currentCity) ? "火星" : currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getDeleteState() {
        return deleteState;
    }

    public void setDeleteState(String deleteState) {
        this.deleteState = deleteState;
    }

    public String getAddressTag() {
        return addressTag;
    }

    public void setAddressTag(String addressTag) {
        this.addressTag = addressTag;
    }

    public int getIsLastOfAddress() {
        return isLastOfAddress;
    }

    public void setIsLastOfAddress(int isLastOfAddress) {
        this.isLastOfAddress = isLastOfAddress;
    }

    public String getDycType() {
        return dycType;
    }

    public void setDycType(String dycType) {
        this.dycType = dycType;
    }

    public String getCurrentPostCode() {
        return currentPostCode;
    }

    public void setCurrentPostCode(String currentPostCode) {
        this.currentPostCode = currentPostCode;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(String currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public String getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(String currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public String getFromPlace() {
        // Same null-or-empty to "" rule as getReleasePlace.
        return TextUtils.isEmpty(fromPlace) ? "" : fromPlace;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public String getToPlace() {
        // Same null-or-empty to "" rule as getReleasePlace.
        return TextUtils.isEmpty(toPlace) ? "" : toPlace;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }

    public String getPlaceDistance() {
        return placeDistance;
    }

    public void setPlaceDistance(String placeDistance) {
        this.placeDistance = placeDistance;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    /**
     * These location fields are public and also reachable through the getters above; they carry no
     * ignore marker, so they are not excluded from LitePal's mapping, and they start as null.
     */
    public String currentAddress;            // 正在行走的城市的地址
    public String province;
    public String city;
    public String area;
    public String currentPostCode;
    public String currentLatitude;    //当前位置的纬度
    public String currentLongitude;    //当前位置经度


    /**
     * Concatenates the raw fields rather than the getter results, so a null ext prints as
     * ext='null' even though getExt would give "{}", and a null userInfo prints as userInfo=null.
     * readNum, weather, temperature, elevation, systemAccount, targetPostCode and did are not part
     * of the output.
     */
    @Override
    public String toString() {
        return "DynamicInfoDB{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", content='" + content + '\'' +
                ", detailedLocation='" + detailedLocation + '\'' +
                ", imageWidthAndHeight='" + imageWidthAndHeight + '\'' +
                ", isStayLocation=" + isStayLocation +
                ", createTime='" + createTime + '\'' +
                ", dynamicType='" + dynamicType + '\'' +
                ", dycType='" + dycType + '\'' +
                ", releasePlace='" + releasePlace + '\'' +
                ", destination='" + destination + '\'' +
                ", postCode='" + postCode + '\'' +
                ", imageCollection='" + imageCollection + '\'' +
                ", tagCollection='" + tagCollection + '\'' +
                ", sex='" + sex + '\'' +
                ", nickName='" + nickName + '\'' +
                ", headIcon='" + headIcon + '\'' +
                ", lev='" + lev + '\'' +
                ", celebrityMedal=" + celebrityMedal +
                ", medalName='" + medalName + '\'' +
                ", greatNumber=" + greatNumber +
                ", commentsNumber=" + commentsNumber +
                ", greateState=" + greateState +
                ", collectState=" + collectState +
                ", currentCity='" + currentCity + '\'' +
                ", addressTag='" + addressTag + '\'' +
                ", isLastOfAddress=" + isLastOfAddress +
                ", fromPlace='" + fromPlace + '\'' +
                ", toPlace='" + toPlace + '\'' +
                ", placeDistance='" + placeDistance + '\'' +
                ", deleteToken='" + deleteToken + '\'' +
                ", dycSendState=" + dycSendState +
                ", bowsePower='" + bowsePower + '\'' +
                ", deleteState='" + deleteState + '\'' +
                ", isCanSupper=" + isCanSupper +
                ", userInfo=" + userInfo +
                ", imgPos=" + imgPos +
                ", ext='" + ext + '\'' +
                ", isHot=" + isHot +
                ", remindUserId='" + remindUserId + '\'' +
                ", tagsId=" + tagsId +
                ", tagsName='" + tagsName + '\'' +
                ", tagsState=" + tagsState +
                ", tagsCreateTime='" + tagsCreateTime + '\'' +
                ", extId=" + extId +
                ", isWechatShare=" + isWechatShare +
                ", isQzoneShare=" + isQzoneShare +
                ", isSinaShare=" + isSinaShare +
                ", tagType='" + tagType + '\'' +
                ", tagTypeCollection='" + tagTypeCollection + '\'' +
                ", currentPostCode='" + currentPostCode + '\'' +
                ", currentAddress='" + currentAddress + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", currentLatitude='" + currentLatitude + '\'' +
                ", currentLongitude='" + currentLongitude + '\'' +
                '}';
    }
}
