/*
 * Serializable message pushed as a template number plus a list of Notice items. Each Notice
 * carries display text, an image, a jump flag, a layout type, an extra string map and a URL. Its
 * getters replace a null title with an empty string and a null map with an empty map. Two nested
 * enums give the layout codes 1 to 5 and the numeric system-notice codes, read through getValue.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XTMessage implements Serializable {

    /**
     * Fixed serialization id; changing it breaks deserializing earlier stored messages.
     */
    private static final long serialVersionUID = 4762385432488565072L;

    /**
     * Plain int with no link in this code to TemeplateType; any value is accepted.
     */
    int template;
    List<Notice> data;

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public List<Notice> getData() {
        // Returns a new empty list, not stored, when data is null, so callers can loop without a
        // null check but items added to it are lost.
        return data == null ? new ArrayList<Notice>() : data;
    }

    public void setData(List<Notice> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "XTMessage [template=" + template + ", data=" + data + "]";
    }

    public static class Notice implements Serializable {
        private static final long serialVersionUID = 476963613369759088L;
        String title;
        String content;
        String img;
        /**
         * Is 0 until set, which by the listed codes means a jump is needed.
         */
        int jump;//是否需要界面跳转  0 -需要，1-不需要
        int type;//消息类型, 其中类型1 - 2无分割线，类型3 - 4有分割线。类型5为加载更多
        String jumptitle;
        Map<String, String> data;
        int id;
        String url;//跳转地址


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Map<String, String> getData() {
            // Same fallback as the outer getData: a throwaway empty map when data is null.
            return data == null ? new HashMap<String, String>() : data;
        }

        public void setData(Map<String, String> data) {
            this.data = data;
        }

        public int getJump() {
            return jump;
        }

        public void setJump(int jump) {
            this.jump = jump;
        }

        public String getJumptitle() {
            return jumptitle;
        }

        public void setJumptitle(String jumptitle) {
            this.jumptitle = jumptitle;
        }

        public String getTitle() {
            // Only title gets a null fallback; content, img, jumptitle and url may come back null.
            return title == null ? "" : title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Notice{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", img='" + img + '\'' +
                    ", jump=" + jump +
                    ", type=" + type +
                    ", jumptitle='" + jumptitle + '\'' +
                    ", data=" + data +
                    ", id=" + id +
                    ", url='" + url + '\'' +
                    '}';
        }

        /**
         * 消息分类
         */
        public enum TemeplateType {
            /**
             * Each value here is its ordinal plus one; getValue gives the code itself regardless
             * of declaration order.
             */
            TYPE_ONE(1), TYPE_TWO(2), TYPE_THREE(3), TYPE_FOUR(4), TYPE_FIVE(5);

            int value;

            public int getValue() {
                return value;
            }

            TemeplateType(int value) {
                this.value = value;
            }
        }

        /**
         * 系统通知类型
         */
        public enum Type1 {
            //10000-10599 系统
            //10600-10699 遇见
            //10700-10799 热世界
            //10800-10899 九宫格
            //10900-10999 领地
            //11000-11399 自定义
            TYPE_REPORT(10100),//举报
            //认证消息10200-10299
            TYPE_ID_AUTH_SUCC(10200),//身份认证审核通过
            TYPE_ID_AUTH_FAIL(10201),//身份认证审核不通过
            TYPE_JOB_AUTH_SUCC(10202),//职业认证审核通过
            TYPE_JOB_AUTH_FAIL(10203),//职业认证审核不通过
            TYPE_FAMOUS_AUTH_SUCC(10204),//名人认证审核通过
            TYPE_FAMOUS_AUTH_FAIL(10205),//名人认证审核不通过
            TYPE_FEEDBACK(10400),//亲感谢您的反馈，我们会及时
            TYPE_WELCOME(10500),//欢迎服务消息

            TYPE_MEET(10600),//遇见消息
            //点赞消息10700-10799
            TYPE_HOT_WORLD_ADD(10700),//热世界话题点赞
            TYPE_HOT_WORLD_DELETE(10701),//多少个人给你的热世界点赞，快去看看吧。
            TYPE_PLAIN(10800),
            TYPE_PLAIN_ADD(10801),//多少个人给你的九宫格点赞，快去看看吧。

            TYPE_LAND(10900),//领地通知
            TYPE_GET_COIN(10901),//你有一块领地被偷走了快去查看一下吧
            TYPE_GIVE_COIN(10902),//您的自己的地盘开始产生新的携禾币的金币，快去小心保护他们吧
            TYPE_LAND_VISIT(10903),//您的领地有新的访客

            /**
             * Declared between the 10903 and 10904 codes, so declaration order, ordinal and
             * values() do not follow numeric order.
             */
            TYPE_SELF_DEF(11000),//自定义消息

            TYPE_ROB_LAND_INVITE(10904),//抢地盘邀请prepareTime：yyyy-MM-dd HH:mm:ss
            TYPE_DUG_LAND_INVITE(10905),//挖地道邀请dugInMinutes
            TYPE_DUG_LAND_IN(10906),//地道入侵dugInMinutes
            TYPE_ROB_LAND_DEAD(10907),//抢地盘被挖道terrName领地被他X偷走了
            TYPE_DUG_LAND_DEAD(10908),//地道成功X领地收复后产生xx金币
            /**
             * The semicolon ends the constants; every code in this enum is distinct, so each int
             * maps to at most one constant.
             */
            TYPE_LAND_NEW_SLAVE(10909);//X领地多了奴隶

            int value;

            public int getValue() {
                return value;
            }

            /**
             * The code is set once by each constant's declaration and read through getValue.
             */
            Type1(int value) {
                this.value = value;
            }
        }
    }
}
