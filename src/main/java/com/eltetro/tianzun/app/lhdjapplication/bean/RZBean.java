/*
 * Holds one certification record as plain String fields for identity details, a split address, the
 * approval state and the card data. The constructor sets every field to the empty string, so each
 * getter returns "" rather than null until a setter stores something else. A setter given null
 * stores null, since no setter checks its argument.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

/**
 * A user's party-member certification (党员认证): personal details, address, approval state and
 * the uploaded card images.
 */
public class RZBean {
    private String partyInfoID;

    private String userID;

    private String partyName;

    private String partySex;

    private String partyType;

    private String partyNumber;

    /**
     * The expiry date is held as text; no date parsing or format check happens in this class.
     */
    private String partyExpiryDate;//到期时间

    private String partyNationality;//国籍

    /**
     * partySthte sits with partyCity, partyCounty and partyDetailed as one part of the split
     * address; all four are free text.
     */
    private String partySthte;

    private String partyCity;

    private String partyCounty;

    private String partyDetailed;//详细地址

    /**
     * The approval state is a String, so any value the caller sets is kept as it is; this class
     * defines no fixed set of states.
     */
    private String partyApprovalState;

    private String basicInfo;

    /**
     * identityCards and partyCards are each a single String; this class does not split them or
     * define their format.
     */
    private String identityCards;

    private String partyCards;

    /**
     * Every field starts as "" so a new, unfilled record can be shown or sent without null checks.
     * For example, getPartyCity() on a fresh instance returns "" rather than null.
     */
    public RZBean() {
        this.partyInfoID = "";
        this.userID = "";
        this.partyName = "";
        this.partySex = "";
        this.partyType = "";
        this.partyNumber = "";
        this.partyExpiryDate = "";
        this.partyNationality = "";
        this.partySthte = "";
        this.partyCity = "";
        this.partyCounty = "";
        this.partyDetailed = "";
        this.partyApprovalState = "";
        this.basicInfo = "";
        this.identityCards = "";
        this.partyCards = "";
    }

    /**
     * Getters and setters only read and write the matching field, with no trimming or validation.
     */
    public String getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(String basicInfo) {
        this.basicInfo = basicInfo;
    }

    public String getIdentityCards() {
        return identityCards;
    }

    public void setIdentityCards(String identityCards) {
        this.identityCards = identityCards;
    }

    public String getPartyCards() {
        return partyCards;
    }

    public void setPartyCards(String partyCards) {
        this.partyCards = partyCards;
    }

    public String getPartyInfoID() {
        return partyInfoID;
    }

    public void setPartyInfoID(String partyInfoID) {
        this.partyInfoID = partyInfoID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartySex() {
        return partySex;
    }

    public void setPartySex(String partySex) {
        this.partySex = partySex;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public String getPartyNumber() {
        return partyNumber;
    }

    public void setPartyNumber(String partyNumber) {
        this.partyNumber = partyNumber;
    }

    public String getPartyExpiryDate() {
        return partyExpiryDate;
    }

    public void setPartyExpiryDate(String partyExpiryDate) {
        this.partyExpiryDate = partyExpiryDate;
    }

    public String getPartyNationality() {
        return partyNationality;
    }

    public void setPartyNationality(String partyNationality) {
        this.partyNationality = partyNationality;
    }

    public String getPartySthte() {
        return partySthte;
    }

    public void setPartySthte(String partySthte) {
        this.partySthte = partySthte;
    }

    public String getPartyCity() {
        return partyCity;
    }

    public void setPartyCity(String partyCity) {
        this.partyCity = partyCity;
    }

    public String getPartyCounty() {
        return partyCounty;
    }

    public void setPartyCounty(String partyCounty) {
        this.partyCounty = partyCounty;
    }

    public String getPartyDetailed() {
        return partyDetailed;
    }

    public void setPartyDetailed(String partyDetailed) {
        this.partyDetailed = partyDetailed;
    }

    public String getPartyApprovalState() {
        return partyApprovalState;
    }

    public void setPartyApprovalState(String partyApprovalState) {
        this.partyApprovalState = partyApprovalState;
    }
}
