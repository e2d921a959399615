/*
 * Holds one user's account values as plain fields, each with a getter and setter. Nothing is
 * validated, converted or derived except isGuest, which reads vipLevel. A new instance has every
 * number at 0 and nick and token null until set, so readers must handle those defaults.
 */
package com.obmelix.model;

public class Account {
    /**
     * Balances are long, so they can exceed the int limit of about 2.1 billion without wrapping.
     */
    private long goldCoin;
    private long point;
    private long bean;
    /**
     * mask is kept as a raw int; no method here tests its bits.
     */
    private int mask;
    private int userId;
    private int langId;
    private int langIdExptime;
    /**
     * serverTime is a plain int with no unit or conversion applied here.
     */
    private int serverTime;
    private int version;
    private int headId;
    /**
     * Each level and flag below is a single byte holding -128 to 127; a caller holding an int must
     * cast, and 200 cast to byte becomes -56.
     */
    private byte vipLevel;
    private byte yiyuanLevel;
    private byte shoufuLevel;
    private byte zhongLevel;
    private byte caifuLevel;
    private byte lastMonthCostLevel;
    private byte thisMonthCostLevel;
    private byte thisMonthCostGrade;
    private byte gender;
    private byte langIdExp;
    private byte xiaoshou;
    /**
     * nick is stored as given and may be null.
     */
    private String nick;
    /**
     * loginType and accountType are raw byte codes; no constants or checks here tie them to
     * meanings.
     */
    private byte loginType;
    private byte accountType;
    /**
     * token is kept in memory as a plain String and returned exactly as set.
     */
    private String token;

    /**
     * Guest status comes only from vipLevel: a vipLevel of 1 reports a guest, while 0 (the
     * default) or 2 does not. There is no separate guest field.
     */
    public boolean isGuest() {
        return vipLevel == 1;
    }

    public long getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(long goldCoin) {
        this.goldCoin = goldCoin;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public long getBean() {
        return bean;
    }

    public void setBean(long bean) {
        this.bean = bean;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLangId() {
        return langId;
    }

    public void setLangId(int langId) {
        this.langId = langId;
    }

    public int getLangIdExptime() {
        return langIdExptime;
    }

    public void setLangIdExptime(int langIdExptime) {
        this.langIdExptime = langIdExptime;
    }

    public int getServerTime() {
        return serverTime;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getHeadId() {
        return headId;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }

    public byte getVipLevel() {
        return vipLevel;
    }

    /**
     * Changing vipLevel also changes what isGuest returns; for example, setting 1 turns a member
     * into a guest.
     */
    public void setVipLevel(byte vipLevel) {
        this.vipLevel = vipLevel;
    }

    public byte getYiyuanLevel() {
        return yiyuanLevel;
    }

    public void setYiyuanLevel(byte yiyuanLevel) {
        this.yiyuanLevel = yiyuanLevel;
    }

    public byte getShoufuLevel() {
        return shoufuLevel;
    }

    public void setShoufuLevel(byte shoufuLevel) {
        this.shoufuLevel = shoufuLevel;
    }

    public byte getZhongLevel() {
        return zhongLevel;
    }

    public void setZhongLevel(byte zhongLevel) {
        this.zhongLevel = zhongLevel;
    }

    public byte getCaifuLevel() {
        return caifuLevel;
    }

    public void setCaifuLevel(byte caifuLevel) {
        this.caifuLevel = caifuLevel;
    }

    public byte getLastMonthCostLevel() {
        return lastMonthCostLevel;
    }

    public void setLastMonthCostLevel(byte lastMonthCostLevel) {
        this.lastMonthCostLevel = lastMonthCostLevel;
    }

    public byte getThisMonthCostLevel() {
        return thisMonthCostLevel;
    }

    public void setThisMonthCostLevel(byte thisMonthCostLevel) {
        this.thisMonthCostLevel = thisMonthCostLevel;
    }

    public byte getThisMonthCostGrade() {
        return thisMonthCostGrade;
    }

    public void setThisMonthCostGrade(byte thisMonthCostGrade) {
        this.thisMonthCostGrade = thisMonthCostGrade;
    }

    public byte getGender() {
        return gender;
    }

    public void setGender(byte gender) {
        this.gender = gender;
    }

    public byte getLangIdExp() {
        return langIdExp;
    }

    public void setLangIdExp(byte langIdExp) {
        this.langIdExp = langIdExp;
    }

    public byte getXiaoshou() {
        return xiaoshou;
    }

    public void setXiaoshou(byte xiaoshou) {
        this.xiaoshou = xiaoshou;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public byte getLoginType() {
        return loginType;
    }

    public void setLoginType(byte loginType) {
        this.loginType = loginType;
    }

    public byte getAccountType() {
        return accountType;
    }

    public void setAccountType(byte accountType) {
        this.accountType = accountType;
    }

    public String getToken() {
        return token;
    }

    /**
     * Overwrites the previous token; null is accepted.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
