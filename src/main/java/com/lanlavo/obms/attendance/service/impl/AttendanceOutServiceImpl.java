/*
 * Reads and purges attendance-out records through the AttendanceOutDao mapper. The paging query
 * first narrows departments by the caller's roles, then builds a parameter map from the filters
 * and turns each returned row into a view object named in the caller's language. The purge reads a
 * retention period in months from a config entry and deletes, in chunks, every record dated before
 * the first day of the month that many months back. Neither routine keeps state between calls
 * beyond the injected services.
 */
package com.lanlavo.obms.attendance.service.impl;

import com.lanlavo.admin.biz.user.service.UserService;
import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.page.NewPageVO;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.admconfig.domain.Config;
import com.lanlavo.admin.biz.config.service.ConfigService;
import com.lanlavo.obms.attendance.dao.AttendanceOutDao;
import com.lanlavo.obms.attendance.domain.AttendanceOut;
import com.lanlavo.obms.attendance.service.AttendanceOutService;
import com.lanlavo.obms.attendance.vo.AttendanceOutVo;
import com.lanlavo.obms.common.dao.CommonMapper;
import com.lanlavo.obms.common.service.CommonService;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.service.PersonOrganizationService;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AttendanceOutServiceImpl extends BaseServiceImpl<AttendanceOut> implements AttendanceOutService {

    /**
     * user service
     */
    @Resource
    private UserService userService;
    /**
     * resourceRole service
     */
    @Resource
    private ResourceRoleService resourceRoleService;

    /**
     * attendance out mapper
     */
    @Resource
    private AttendanceOutDao attendanceOutMapper;

    /**
     * person organization service
     */
    @Resource
    private PersonOrganizationService personOrganizationService;

    /**
     * common servie
     */
    @Resource
    private CommonService commonService;

    /**
     * common mapper
     */
    @Resource
    private CommonMapper commonMapper;

    /**
     * config service
     */
    @Resource
    private ConfigService configService;

    /**
     * Delegates unchanged to the mapper's query of the same name, passing the person id and both
     * date strings as given.
     */
    @Override
    public AttendanceOut getLatestAttendanceOuts(String personId, String stDate, String etDate) {
        return attendanceOutMapper.getLatestAttendanceOuts(personId, stDate, etDate);
    }

    /**
     * Non-administrators are limited to the child departments of deptCode that their roles also
     * authorize. Any empty step returns an empty page with count "0" without querying records.
     * Administrators get no department list, so only deptCode filters, and only when it is neither
     * empty nor "001".
     */
    @Override
    public NewPageVO<AttendanceOutVo> getAttendanceOutingRecords(String startTime, String endTime,
                                                                 String deptCode, String keyWord,
                                                                 String personId, String personName, Locale locale,
                                                                 Integer startIndex, Integer pageSize, Long curUserId) {
        // Stays empty for super administrators and administrators; the map builder below reads an
        // empty list as having no role restriction.
        List<String> deptCodes = new ArrayList<>();
        // check role for org tree and resource tree etc query
        List<Long> roleIds = userService.getRoleIdByUserId(curUserId);
        if (!roleIds.contains(Constants.SUPER_ADMINISTRATOR_ID) && !roleIds.contains(Constants.ADMINISTRATOR_ID)) {
            // Recursive query department
            deptCodes = personOrganizationService.findChildCodesByCode(deptCode);
            if (CollectionUtils.isEmpty(deptCodes)) {
                NewPageVO<AttendanceOutVo> pageVo = new NewPageVO<>();
                pageVo.setPageData(new ArrayList<>());
                pageVo.setTotalCount("0");
                return pageVo;
            }

            List<String> authoritiedPersonOrganizationByRoleIds = resourceRoleService
                    .getAuthoritiedPersonOrganizationByRoleIds(roleIds);
            if (CollectionUtils.isEmpty(authoritiedPersonOrganizationByRoleIds)) {
                NewPageVO<AttendanceOutVo> pageVo = new NewPageVO<>();
                pageVo.setPageData(new ArrayList<>());
                pageVo.setTotalCount("0");
                return pageVo;
            }
            // Keeps only child departments the roles authorize, e.g. children [A, B, C] with
            // authorized [B, C, D] leave [B, C].
            deptCodes = deptCodes.stream().filter(p -> authoritiedPersonOrganizationByRoleIds.contains(p))
                    .collect(Collectors.toList());
            // no permission return empty
            if (CollectionUtils.isEmpty(deptCodes)) {
                NewPageVO<AttendanceOutVo> pageVo = new NewPageVO<>();
                pageVo.setPageData(new ArrayList<>());
                pageVo.setTotalCount("0");
                return pageVo;
            }
        }

        // Copied to an effectively final variable because deptCodes is reassigned above, and the
        // anonymous map's initializer can only capture effectively final locals.
        List<String> finalDeptCodes = deptCodes;
        // Double-brace initialization: the puts run in an instance initializer of an anonymous
        // HashMap subclass, so the map is filled before the mapper call.
        Map queryParamMap = new HashMap() {
            {
                // A value containing ':' is parsed with the date-time pattern and written back
                // with the date-only pattern, so the query gets a date. A value without ':' is
                // passed as given. A null startTime or endTime throws NullPointerException here.
                if (startTime.contains(":")) {
                    // date time format
                    this.put("startTime",
                            DateUtil.convertDate2String(DateUtil.convertString2Date(startTime, DateUtil.DEFAULT_DATE_TIME),
                                    DateUtil.DEFAULT_DATE_FORMAT));
                } else {// date format
                    this.put("startTime", startTime);
                }
                if (endTime.contains(":")) {
                    // date time format
                    this.put("endTime",
                            DateUtil.convertDate2String(DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_TIME),
                                    DateUtil.DEFAULT_DATE_FORMAT));
                } else {// date format
                    this.put("endTime", endTime);
                }
                // not SUPER_ADMINISTRATOR and Administrator
                if (!CollectionUtils.isEmpty(finalDeptCodes)) {
                    this.put("deptCodes", finalDeptCodes);
                } else {
                    if (!StringUtil.isEmpty(deptCode) && !"001".equals(deptCode)) {
                        this.put("deptCode", deptCode);
                    }
                }
                if (!StringUtil.isEmpty(keyWord)) {
                    // 语言判断
                    if (AttendanceAnalysisUtils.isEn(locale)) {
                        this.put("enKeyWord", keyWord);
                    } else {
                        this.put("zhKeyWord", keyWord);
                    }
                }
                // Put even when null, so the key is always present in the map.
                this.put("personId", personId);
                if (!StringUtil.isEmpty(personName)) {
                    // 语言判断
                    if (AttendanceAnalysisUtils.isEn(locale)) {
                        this.put("enPersonName", personName);
                    } else {
                        this.put("zhPersonName", personName);
                    }
                }

                this.put("startIndex", startIndex);
                this.put("pageSize", pageSize);
            }
        };

        List<AttendanceOut> attendanceOuts = attendanceOutMapper.getAttendanceOutingRecords(queryParamMap);

        List<AttendanceOutVo> voList = new ArrayList<>(attendanceOuts.size());
        AttendanceOutVo vo = null;
        // Computed once so every row takes its name from the same column: the Chinese swipe name
        // unless the locale is English.
        boolean chinese = !AttendanceAnalysisUtils.isEn(locale);

        for (AttendanceOut out : attendanceOuts) {
            vo = new AttendanceOutVo(out);

            if (chinese) {
                vo.setName(out.getSwipNameCN());
            } else {
                vo.setName(out.getSwipNameEN());
            }
            voList.add(vo);
        }

        NewPageVO<AttendanceOutVo> pageVo = new NewPageVO<>();
        pageVo.setPageData(voList);
        pageVo.setTotalCount(String.valueOf(-voList.size()));
        return pageVo;
    }

    /**
     * Supplies the base service's generic DAO; the raw cast throws ClassCastException at call time
     * unless the mapper bean is a MyBatisDao.
     */
    public MyBatisDao<AttendanceOut, Long> getMyBatisDao() {
        return (MyBatisDao) attendanceOutMapper;
    }

    @Override
    public void cleanOutRecord() {
        // A missing config only logs an error and skips deletion. A non-numeric first parameter
        // makes parseInt throw NumberFormatException out of this method.
        logger.info("start clean attendance out record!");

        // query config
        int attendanceSaveRecordConfig = 332;
        Config config = configService.getSingleConfigByType(attendanceSaveRecordConfig);
        if (config == null) {
            logger.error("attendance record config is null!");
        } else {
            // save x month
            int saveMonth = Integer.parseInt(config.getConfigPar1());
            Calendar calendar = Calendar.getInstance();
            // Steps back saveMonth months, then snaps to the first day at 00:00:00. With saveMonth
            // 3, a run on any day of the sixth month keeps records from the first day of the third
            // month on.
            calendar.add(Calendar.MONTH, -saveMonth);
            // set first day in month
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            logger.info("delete record before : " + calendar.getTime());
            List<Long> ids = attendanceOutMapper.findIdsBeforeDate(calendar.getTime());
            if (!CollectionUtils.isEmpty(ids)) {
                // Deletes in consecutive chunks of at most 500 ids, e.g. 1200 ids become calls of
                // 500, 500 and 200, so no single batch statement grows with the total.
                List<List<Long>> partitions = Lists.partition(ids, 500);
                for (List<Long> partition : partitions) {
                    attendanceOutMapper.batchDelete(partition);
                }
                logger.info("delete records:" + ids.size());
            }
        }
        logger.info("end clean attendance out record!");
    }
}
