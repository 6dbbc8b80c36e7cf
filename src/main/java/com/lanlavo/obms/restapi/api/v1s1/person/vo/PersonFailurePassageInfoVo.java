package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import com.lanlavo.obms.passagerule.domain.CardErrorInfo;
import com.lanlavo.obms.passagerule.domain.TaskAnomalyInfo;

import java.util.List;

/**
 * A failed passage authorization of a person: the error codes of the task and a tip for the first one.
 */
public class PersonFailurePassageInfoVo {

    private String fingerprintErrorCode;
    private String palmVeinErrorCode;
    private String faceErrorCode;
    private String combinationErrorCode;
    private String userErrorCode;
    private String advancedErrorCode;
    /**
     * Card errors use the passage rule domain type directly.
     */
    private List<CardErrorInfo> cardErrors;
    /**
     * Set by the caller. This class does not derive the tip from the codes.
     */
    private String tips;

    /**
     * Copies the error codes of a task anomaly.
     */
    public void convertObjToVO(TaskAnomalyInfo taskAnomalyInfo) {
        this.fingerprintErrorCode = taskAnomalyInfo.getFingerprintErrorCode();
        this.palmVeinErrorCode = taskAnomalyInfo.getPalmVeinErrorCode();
        this.faceErrorCode = taskAnomalyInfo.getFaceErrorCode();
        this.combinationErrorCode = taskAnomalyInfo.getCombinationErrorCode();
        this.userErrorCode = taskAnomalyInfo.getUserErrorCode();
        this.advancedErrorCode = taskAnomalyInfo.getAdvancedErrorCode();
    }

    public void setCardErrors(List<CardErrorInfo> cardErrors) {
        this.cardErrors = cardErrors;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
