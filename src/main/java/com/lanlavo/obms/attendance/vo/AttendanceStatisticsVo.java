/*
 * Turns an AttendanceRecordInfoBean into the strings of one report row. convertFrom is the
 * VOConvertible entry: it takes the locale from the bean, looks up the hour and minute unit words
 * for that locale and passes them to convertObjToVO. That method copies the identity fields and
 * formats the dates, durations and type codes. The daily and overtime report rows extend this
 * class without adding anything, so a change here affects both reports.
 */
package com.lanlavo.obms.attendance.vo;

import com.lanlavo.base.page.VOConvertible;
import com.lanlavo.common.constants.AttendanceConstants;
import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfoBean;

import java.util.Date;
import java.util.Locale;

/**
 * A day's attendance as the reports show it, durations in the bean's time format.
 */
public class AttendanceStatisticsVo implements VOConvertible<AttendanceRecordInfoBean> {

    private String personId;

    private String name;

    private String deptName;

    private String attendanceDate;

    private String signInTime;

    private String signOutTime;

    private String workDuration;

    private String outDuration;

    private String workOverDuration;

    private String abnormalType;

    private String workOverType;

    /**
     * Can also be called directly with another locale or other unit words. The English name is
     * used when AttendanceAnalysisUtils.isEn accepts the locale, and the Chinese name otherwise.
     */
    public void convertObjToVO(AttendanceRecordInfoBean bean, Locale locale, String hourStr, String minuteStr) {
        personId = bean.getSwipeId();
        name = AttendanceAnalysisUtils.isEn(locale) ? bean.getSwipNameEN() : bean.getSwipNameCN();
        deptName = bean.getDeptName();
        attendanceDate = format(bean.getAttendanceDate(), DateUtil.DEFAULT_DATE_FORMAT);
        // A missing sign-in or sign-out time becomes an empty string through format rather than
        // causing an error.
        signInTime = format(bean.getSignInTime(), DateUtil.DEFAULT_DATE_TIME);
        signOutTime = format(bean.getSignOutTime(), DateUtil.DEFAULT_DATE_TIME);
        // All three durations use the bean's own timeFormat, so every duration in a row is shown
        // in the same unit.
        workDuration = AttendanceAnalysisUtils.formatDuration(bean.getWorkDuration(), bean.getTimeFormat(), hourStr, minuteStr);
        outDuration = AttendanceAnalysisUtils.formatDuration(bean.getOutDuration(), bean.getTimeFormat(), hourStr, minuteStr);
        workOverDuration = AttendanceAnalysisUtils.formatDuration(bean.getWorkOverDuration(), bean.getTimeFormat(), hourStr, minuteStr);
        // Type codes become message keys by string concatenation: abnormal type 2 reads
        // "attendance.abnormalType.2", and a null code gives a key ending in "null".
        abnormalType = ResourceBundleUtil.get("attendance.abnormalType." + bean.getAbnormalType(), locale);
        workOverType = ResourceBundleUtil.get("attendance.workOverType." + bean.getWorkOverType(), locale);
    }

    /**
     * Fills the view object in the bean's locale.
     */
    @Override
    public void convertFrom(AttendanceRecordInfoBean bean) {
        Locale locale = bean.getLocale();
        convertObjToVO(bean, locale, AttendanceConstants.getWorkHourMinuteI18n(locale, "attendance.page.report.workHour"),
                AttendanceConstants.getWorkHourMinuteI18n(locale, "attendance.page.report.workMinute"));
    }

    /**
     * Date formatting that accepts null, shared by the date field and both time fields.
     */
    private static String format(Date date, String pattern) {
        return date == null ? "" : DateUtil.convertDate2String(date, pattern);
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public String getSignOutTime() {
        return signOutTime;
    }

    public String getWorkDuration() {
        return workDuration;
    }

    public String getOutDuration() {
        return outDuration;
    }

    public String getWorkOverDuration() {
        return workOverDuration;
    }

    public String getAbnormalType() {
        return abnormalType;
    }

    public String getWorkOverType() {
        return workOverType;
    }
}
