/*
 * Each server tag becomes one LitePal row through save(); id is LitePal's key and tagId the
 * server's, and since save() on a new object inserts, refreshing a tag means finding its old row
 * by tagId. Unlike most models here it is not Serializable.
 */
package com.lanvotia.sameway.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal table row for one picture tag (tag/queryTags): its server id, name, type ("2" are the
 * second-level tags the label list shows), the code of the group it is in, and delState "Y" for a
 * tag the server removed.
 */
public class SecondTagDB extends DataSupport {

	private int id;
	/**
	 * A String with no unique constraint, so the same tag saved twice gives two rows.
	 */
	private String tagId;
	private String tagName;
	/**
	 * "2".equals(null) is false, so a row whose type is null never passes a test for the
	 * second-level value.
	 */
	private String type;
	private String tagCode;
	private String createTime;
	private String tagImage;
	private String tagDescription;
	/**
	 * Compare with "Y".equals(delState), which is false for null, so a row without delState counts
	 * as not removed.
	 */
	private String delState;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTagImage() {
		return tagImage;
	}

	public void setTagImage(String tagImage) {
		this.tagImage = tagImage;
	}

	public String getTagDescription() {
		return tagDescription;
	}

	public void setTagDescription(String tagDescription) {
		this.tagDescription = tagDescription;
	}

	public String getDelState() {
		return delState;
	}

	public void setDelState(String delState) {
		this.delState = delState;
	}
}
