// Stand-in for the account SDK (com.veldatia.common): the signed-in user as the SDK keeps it.
package com.veldatia.common.model;

public class User extends BaseNetData {

    /** type of a phone user and of a visitor (the app shows a visitor the login prompt). */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_VISITOR = 2;

    private long id;
    private String token;
    private int type;
    private String nickName;
    private String avatars;
    private MobileInfo mobileInfo;
    private WeChatInfo weChatInfo;

    public User() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatars() { return avatars; }
    public void setAvatars(String avatars) { this.avatars = avatars; }
    public MobileInfo getMobileInfo() { return mobileInfo; }
    public void setMobileInfo(MobileInfo mobileInfo) { this.mobileInfo = mobileInfo; }
    public WeChatInfo getWeChatInfo() { return weChatInfo; }
    public void setWeChatInfo(WeChatInfo weChatInfo) { this.weChatInfo = weChatInfo; }

    public static class MobileInfo {
        private String mobile;

        public MobileInfo() {
        }

        public MobileInfo(String mobile) { this.mobile = mobile; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
    }

    public static class WeChatInfo {
        private String unionid;
        private String headImageUrl;

        public String getUnionid() { return unionid; }
        public void setUnionid(String unionid) { this.unionid = unionid; }
        public String getHeadImageUrl() { return headImageUrl; }
        public void setHeadImageUrl(String headImageUrl) { this.headImageUrl = headImageUrl; }
    }
}
