/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): the entity
 * handed to share listeners; it carries nothing.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
