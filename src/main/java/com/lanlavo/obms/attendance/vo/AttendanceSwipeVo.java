/*
 * Turns an AttendanceSwipeRecordBean into the strings of one swipe report row, using the locale
 * and the time-zone flag carried by the bean. convertFrom only forwards the bean's own locale to
 * convertObjToVO.
 */
package com.lanlavo.obms.attendance.vo;

import com.lanlavo.base.page.VOConvertible;
import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecordBean;

import java.time.ZoneId;
import java.util.Locale;

/**
 * A card swipe as the reports show it. id and swipeTime are what the next page is asked after (splitId,
 * splitTime); timeZone is the server's UTC offset at the swipe, when asked for.
 */
public class AttendanceSwipeVo implements VOConvertible<AttendanceSwipeRecordBean> {

    private String id;

    private String personId;

    private String name;

    private String departmentName;

    private String swipeTime;

    private String timeZone;

    private String eventType;

    public void convertObjToVO(AttendanceSwipeRecordBean bean, Locale locale) {
        // String.valueOf on the Long gives "null" when the id is missing.
        id = String.valueOf(bean.getId());
        personId = bean.getSwipeId();
        name = AttendanceAnalysisUtils.isEn(locale) ? bean.getSwipNameEN() : bean.getSwipNameCN();
        departmentName = bean.getDepartmentName();
        swipeTime = DateUtil.convertDate2String(bean.getSwipeDate(), DateUtil.DEFAULT_DATE_TIME);
        if (bean.isShowTimezone()) {
            // The offset is taken at the swipe's own instant, so in a zone with daylight saving
            // the row shows the offset that was in force at that time.
            String offset = ZoneId.systemDefault().getRules().getOffset(bean.getSwipeDate().toInstant()).getId();
            // A zero offset has the id "Z" and others look like "+08:00", so this gives "UTC" or
            // "UTC+08:00". When the flag is off, timeZone stays null.
            timeZone = "UTC" + ("Z".equals(offset) ? "" : offset);
        }
        // Event type 1, for example, reads the message key "attendance.swipe.eventType.1".
        eventType = ResourceBundleUtil.get("attendance.swipe.eventType." + bean.getEventType(), locale);
    }

    @Override
    public void convertFrom(AttendanceSwipeRecordBean bean) {
        convertObjToVO(bean, bean.getLocale());
    }

    public String getId() {
        return id;
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getSwipeTime() {
        return swipeTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getEventType() {
        return eventType;
    }
}
