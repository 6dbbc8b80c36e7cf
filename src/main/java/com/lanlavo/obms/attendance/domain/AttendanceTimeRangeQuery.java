/*
 * Builds an attendance time-range query from raw request strings. The constructor parses the
 * numbers and dates and places keyword and person name into English or Chinese fields by locale.
 * It keeps the start and end both as Date fields and as the epoch milliseconds inherited from
 * TimeRangeQuery. Paging after a given id and time comes from splitId and splitTime, with order
 * fixed to DESC. needSharding holds TrueFalse FALSE on a one-box product and TRUE otherwise.
 * Setting index also turns useIndex on.
 */
package com.lanlavo.obms.attendance.domain;

import com.lanlavo.base.bean.TimeRangeQuery;
import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class AttendanceTimeRangeQuery extends TimeRangeQuery {

    private static final long serialVersionUID = 8574695759441897287L;

    /**
     * 部门
     */
    private String deptCode;

    /**
     * The constructor never fills this list; only setDeptCodes does.
     */
    private List<String> deptCodes;

    /**
     * 人员id
     */
    private String personId;

    /**
     * 事件类型
     */
    private String eventType;

    /**
     * 是否使用索引
     */
    private boolean useIndex = false;

    private String index;

    private int page;

    private int currentPage;

    private String sequence;

    private Date startDate;

    private Date endDate;

    private String enKeyWord;

    private String zhKeyWord;

    private String enPersonName;

    private String zhPersonName;

    /**
     * The same split instant as the inherited page-by time, kept as a Date; null when splitTime is
     * empty.
     */
    private Date pageByDate;

    private String needSharding;


    /**
     * Preconditions: page and pageSize must parse as ints, or Integer.parseInt throws
     * NumberFormatException, null included. getTime() is called on the converted start and end, so
     * both must convert to a non-null Date. currentPage, splitId and splitTime may be empty.
     */
    public AttendanceTimeRangeQuery(
            String deptId,
            String keyWord,
            String personId,
            String personName,
            String eventType,
            String startTime,
            String endTime,
            String pageSize,
            String page,
            String currentPage,
            String splitId,
            String splitTime,
            Locale locale
    ) {
        // An id of "001" is handled like an empty one: deptCode stays null.
        if (!StringUtil.isEmpty(deptId) && !"001".equals(deptId)) {
            this.deptCode = deptId;
        }
        if (!StringUtil.isEmpty(keyWord)) {
            // Only one of each pair is set; an English locale with keyWord "bob" sets enKeyWord,
            // and zhKeyWord stays null.
            if (AttendanceAnalysisUtils.isEn(locale)) {
                this.enKeyWord = keyWord;
            } else {
                this.zhKeyWord = keyWord;
            }
        }
        if (!StringUtil.isEmpty(personName)) {
            if (AttendanceAnalysisUtils.isEn(locale)) {
                this.enPersonName = personName;
            } else {
                this.zhPersonName = personName;
            }
        }
        this.personId = personId;
        this.eventType = eventType;
        // page is required, whereas currentPage falls back to 0 when empty.
        this.page = Integer.parseInt(page);
        this.startDate = DateUtil.convertString2Date(startTime, DateUtil.DEFAULT_DATE_TIME);
        this.endDate = DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_TIME);
        // The same strings are parsed again into milliseconds for the inherited fields, so
        // startDate and getStartTime() describe the same instant.
        this.setStartTime(DateUtil.convertString2Date(startTime, DateUtil.DEFAULT_DATE_TIME).getTime());
        this.setEndTime(DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_TIME).getTime());
        this.setPageSize(Integer.parseInt(pageSize));
        this.currentPage = StringUtil.isEmpty(currentPage) ? 0 : Integer.parseInt(currentPage);
        // An empty splitId leaves the page-by id null instead of failing in Long.parseLong.
        this.setPageById(StringUtil.isEmpty(splitId) ? null : Long.parseLong(splitId));
        this.setOrderDirection("DESC");
        // The time and date forms of splitTime are both null when it is empty, so they stay
        // consistent.
        this.setPageByTime(StringUtils.isEmpty(splitTime) ? null : DateUtil.convertString2Date(
                splitTime, DateUtil.DEFAULT_DATE_TIME
        ).getTime());
        this.setPageByDate(StringUtils.isEmpty(splitTime) ? null : DateUtil.convertString2Date(
                splitTime, DateUtil.DEFAULT_DATE_TIME
        ));
        this.needSharding = (ProductTypeEnum.isDssOneBox() ? TrueFalse.FALSE : TrueFalse.TRUE).getStrCode();
    }

    public List<String> getDeptCodes() {
        return deptCodes;
    }

    public void setDeptCodes(List<String> deptCodes) {
        this.deptCodes = deptCodes;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public boolean isUseIndex() {
        return useIndex;
    }

    public void setUseIndex(boolean useIndex) {
        this.useIndex = useIndex;
    }

    public String getIndex() {
        return index;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getEnKeyWord() {
        return enKeyWord;
    }

    public void setEnKeyWord(String enKeyWord) {
        this.enKeyWord = enKeyWord;
    }

    public String getZhKeyWord() {
        return zhKeyWord;
    }

    public void setZhKeyWord(String zhKeyWord) {
        this.zhKeyWord = zhKeyWord;
    }

    public String getEnPersonName() {
        return enPersonName;
    }

    public void setEnPersonName(String enPersonName) {
        this.enPersonName = enPersonName;
    }

    public String getZhPersonName() {
        return zhPersonName;
    }

    public void setZhPersonName(String zhPersonName) {
        this.zhPersonName = zhPersonName;
    }

    public Date getPageByDate() {
        return pageByDate;
    }

    public void setPageByDate(Date pageByDate) {
        this.pageByDate = pageByDate;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    /**
     * Turns useIndex on even when index is null; only setUseIndex(false) turns it off again.
     */
    public void setIndex(String index) {
        this.index = index;
        this.useIndex = true;
    }

    public String getNeedSharding() {
        return needSharding;
    }

    public void setNeedSharding(String needSharding) {
        this.needSharding = needSharding;
    }
}
