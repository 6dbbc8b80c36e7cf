/*
 * Stores and pages attendance swipe records that are kept in one table per month. A batch insert
 * groups records by the year-month of their swipe date, creates a month's table when it is
 * missing, and remembers known table names in a shared cache that the list query also reads. The
 * list query resolves the tables for the start and end months, narrows departments by the caller's
 * roles, and passes a parameter map to a non-sharded mapper before filling in department names.
 * The cursor paging methods walk forward or backward from a stored last id and time through a
 * range-sharding query service, and they change the query object between pages.
 */
package com.lanlavo.obms.attendance.service.impl;

import com.lanlavo.admin.biz.user.service.UserService;
import com.lanlavo.base.bean.RangeQuery;
import com.lanlavo.base.dao.BaseDao;
import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.service.RangeShardingAlgorithm;
import com.lanlavo.base.service.RangeShardingQueryService;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.base.bean.PageBean;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.CloneUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.attendance.dao.AttendanceSwipeRecordCreateTableDao;
import com.lanlavo.obms.attendance.dao.AttendanceSwipeRecordNoShardingDao;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecord;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecordBean;
import com.lanlavo.obms.attendance.domain.AttendanceTimeRangeQuery;
import com.lanlavo.obms.attendance.mappersharding.AttendanceSwipeRecordDao;
import com.lanlavo.obms.attendance.service.AttendanceSwipeRecordService;
import com.lanlavo.obms.common.dao.CommonMapper;
import com.lanlavo.obms.common.service.CommonService;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.intercom.bean.VtalkQueryCount;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.service.PersonOrganizationService;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

@Service
public class AttendanceSwipeRecordServiceImpl extends BaseServiceImpl<AttendanceSwipeRecord> implements AttendanceSwipeRecordService {
    @Resource
    private UserService userService;
    @Resource
    private ResourceRoleService resourceRoleService;
    @Resource
    private AttendanceSwipeRecordCreateTableDao attendanceSwipeRecordCreateTableMapper;
    @Resource
    private AttendanceSwipeRecordDao attendanceSwipeRecordMapper;
    @Resource
    private AttendanceSwipeRecordNoShardingDao attendanceSwipeRecordNoShardingMapper;
    @Resource
    private CommonService commonService;
    @Resource
    private CommonMapper commonMapper;
    @Resource
    private PersonOrganizationService personOrganizationService;

    //存储是否存在bigint(20)类型的SwipeId,字段造成的过多的表。
    private Map<String, Boolean> swipeTableNameBigintFlagMap = new HashMap<>();
    @Resource
    private PlatformTransactionManager transactionManager;
    @Resource
    private RangeShardingAlgorithm attendanceTimeMonthRangeShardingAlgorithm;

    @Resource
    private RangeShardingQueryService rangeShardingQueryService;

    @Override
    public BaseDao<AttendanceSwipeRecord, Long> getMapper() {
        // Returns the sharded mapper as a raw BaseDao, so the base service's generic operations
        // run against it.
        return (BaseDao) this.attendanceSwipeRecordMapper;
    }

    /**
     * Groups the records by year-month, then makes one insert call per month into that month's
     * table. For example, records dated in two different months give two groups and two insert
     * calls. If creating a month's table fails, the error is logged and that month's records are
     * skipped while the other months are still inserted.
     */
    @Override
    public void addBatchToDB(List<AttendanceSwipeRecord> swipeRecords) {
        Cache swipCache = CacheManager.getInstance().getCache(CacheName.ATT_SWIPE_TABLES);
        Map<String, List<AttendanceSwipeRecord>> dateStrMap = new HashMap<>();
        for (AttendanceSwipeRecord record : swipeRecords) {
            // The same year-month string is used both to build the table name and as the argument
            // for creating the table, so the two stay matched.
            String yearMonth = DateUtil.convertDate2String(record.getSwipeDate(), DateUtil.YEARMONTH);
            if (!dateStrMap.containsKey(yearMonth)) {
                dateStrMap.put(yearMonth, new ArrayList<>());
            }
            dateStrMap.get(yearMonth).add(record);
        }
        Iterator<Map.Entry<String, List<AttendanceSwipeRecord>>> iterator = dateStrMap.entrySet().iterator();
        logger.debug("start insertSwipeRecord");
        while (iterator.hasNext()) {
            Map.Entry<String, List<AttendanceSwipeRecord>> entry = iterator.next();

            String tableName = AttendanceAnalysisUtils.getSwipeTableName(entry.getKey());
            // Checking the cache first avoids a table-existence query on every batch; a name is
            // cached only after the table is known to exist or was just created.
            if (!swipCache.containKey(tableName)) { //不在缓存中
                if (!commonService.isTableExist(tableName)) {
                    try {
                        attendanceSwipeRecordCreateTableMapper.createTableEachMonth(entry.getKey(), 1);
                    } catch (Exception e) {
                        logger.error("AttendanceSwipeRecordServiceImpl addBatchToDB Exception", e);
                        // Skipping here also leaves the name out of the cache, so a later batch
                        // for the same month checks for the table and tries to create it again.
                        continue;
                    }
                }
                swipCache.put(tableName, tableName);
            }

            attendanceSwipeRecordMapper.addBatchToDB(tableName, entry.getValue());
        }

        logger.debug("end insertSwipeRecord");
    }

    /**
     * Resolves only the tables for the months of startTime and endTime. A missing table is
     * dropped, and the result is an empty list when neither table exists or the access checks
     * leave nothing to query.
     */
    @Override
    public List<AttendanceSwipeRecordBean> getAttendanceSwipeRecordsPage(String sequence, String startTime, String endTime, String deptCode, String keyWord, String personId, String personName, String eventType, Locale locale, Integer pageNo, Integer pageSize, Long curUserId) {
        Cache swipCache = CacheManager.getInstance().getCache(CacheName.ATT_SWIPE_TABLES);
        // startTime and endTime must match DateUtil.DEFAULT_DATE_FORMAT to be parsed into a month.
        String tableName = AttendanceAnalysisUtils.getSwipeTableName(DateUtil.convertString2Date(startTime, DateUtil.DEFAULT_DATE_FORMAT));//开始的表
        String secondTableName = AttendanceAnalysisUtils.getSwipeTableName(DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_FORMAT));//结尾的表

        // A table that does not exist becomes null and is not cached, so its existence is checked
        // again on each call.
        if (!swipCache.containKey(tableName)) { //不在缓存中
            Boolean isExist = commonService.isTableExist(tableName);
            if (!isExist) {
                tableName = null;
            } else {
                swipCache.put(tableName, tableName);
            }
        }

        if (!swipCache.containKey(secondTableName)) { //不在缓存中
            Boolean isExist = commonService.isTableExist(secondTableName);
            if (!isExist) {
                secondTableName = null;
            } else {
                swipCache.put(secondTableName, secondTableName);
            }
        }

        if (tableName == null && secondTableName == null) {
            return new ArrayList<>();
        }

        // A person id with a leading zero gives an empty list when every resolved table stores
        // SWIPE_ID as bigint. For example, if the start table exists with a bigint column and the
        // end table is missing, empty1 and empty2 are both true and nothing is queried; one
        // non-bigint table is enough to go on.
        if (StringUtil.isNotEmpty(personId) && personId.startsWith("0")) {
            boolean empty1 = tableName == null;
            boolean empty2 = secondTableName == null;
            if (tableName != null) {
                empty1 = needReturnEmptyList(tableName);
            }
            if (secondTableName != null) {
                empty2 = needReturnEmptyList(secondTableName);
            }
            if (empty1 && empty2) {
                return new ArrayList<>();
            }
        }
        List<String> deptCodes = new ArrayList<>();
        //判断权限
        List<Long> roleIds = userService.getRoleIdByUserId(curUserId); //查询用户所属角色
        // Administrators skip the department filter, so deptCodes stays empty for them. Other
        // users get the child codes of deptCode, kept only where a role grants that organization,
        // and the method returns an empty list if any of these steps yields nothing.
        if (!roleIds.contains(Constants.SUPER_ADMINISTRATOR_ID) && !roleIds.contains(Constants.ADMINISTRATOR_ID)) {//身份不是超级管理员或者管理员
            //查询下级部门
            deptCodes = personOrganizationService.findChildCodesByCode(deptCode);
            if (CollectionUtils.isEmpty(deptCodes)) {
                return new ArrayList<>();
            }

            List<String> authoritiedPersonOrganizationByRoleIds = resourceRoleService.getAuthoritiedPersonOrganizationByRoleIds(roleIds);
            if (CollectionUtils.isEmpty(authoritiedPersonOrganizationByRoleIds)) {
                return new ArrayList<>();
            }
            // The filter keeps the order of the child codes.
            deptCodes = deptCodes.stream().filter(p -> authoritiedPersonOrganizationByRoleIds.contains(p)).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(deptCodes)) {
                return new ArrayList<>();
            }
        }
        // The instance initializer of the anonymous map can only capture an effectively final
        // variable, so deptCodes is copied first.
        List<String> finalDeptCodes = deptCodes;
        Map<String, Object> queryParamMap = new HashMap<String, Object>() {
            {
                put("sequence", sequence);
                put("startTime", startTime);
                put("endTime", endTime);

                // A non-empty department list takes precedence; the single deptCode is used only
                // when there is no list, which is the administrator path.
                if (!CollectionUtils.isEmpty(finalDeptCodes)) {
                    put("deptCodes", finalDeptCodes);
                } else if (!StringUtil.isEmpty(deptCode) && !"001".equals(deptCode)) {
                    //格式为001老区为全院，避免只查出根机构人员
                    put("deptCode", deptCode);
                }

                if (!StringUtil.isEmpty(keyWord)) {
                    // The keyword key is chosen by locale, so the mapper gets either an English or
                    // a Chinese match parameter, never both.
                    if (AttendanceAnalysisUtils.isEn(locale)) {
                        put("enKeyWord", keyWord);
                    } else {
                        put("zhKeyWord", keyWord);
                    }
                }

                // swipeId and eventType are put even when null; only keyWord and personName are
                // left out when empty.
                put("swipeId", personId);
                if (!StringUtil.isEmpty(personName)) {
                    if (AttendanceAnalysisUtils.isEn(locale)) {
                        put("enPersonName", personName);
                    } else {
                        put("zhPersonName", personName);
                    }
                }
                put("eventType", eventType);
                // pageNo is passed unchanged as startIndex.
                put("startIndex", pageNo);
                put("pageSize", pageSize);
            }
        };

        //首先查询第一个表
        if (tableName == null) {
            // When the start month's table is missing, the end month's table becomes the only
            // table queried.
            queryParamMap.put("tableName", secondTableName);
        } else {
            // secondTabName is set only when the range spans two different month tables; a range
            // inside one month queries a single table.
            if (secondTableName != null && !secondTableName.equals(tableName)) {
                queryParamMap.put("secondTabName", secondTableName);
            }
            queryParamMap.put("tableName", tableName);
        }

        List<AttendanceSwipeRecord> attendanceSwipeRecords = attendanceSwipeRecordNoShardingMapper.getAttendanceSwipeRecordsPage(queryParamMap);

        List<AttendanceSwipeRecordBean> beans = new ArrayList<>(attendanceSwipeRecords.size());
        for (AttendanceSwipeRecord record : attendanceSwipeRecords) {
            AttendanceSwipeRecordBean bean = new AttendanceSwipeRecordBean(record);
            //索引到人员所属组织
            List<PersonOrgBaseInfo> peronOrgBaseInfoList = PersonOrgUtil.getOrgInfosByPersonId(record.getSwipeId());
            bean.setDepartmentName(peronOrgBaseInfoList.stream().map(PersonOrgBaseInfo::getOrgName).collect(Collectors.joining(",")));
            beans.add(bean);

        }
        return beans;
    }

    @Override
    public void createTableEachMonth(String dateStr, Integer size) {
        attendanceSwipeRecordCreateTableMapper.createTableEachMonth(dateStr, size);
    }

    /**
     * A currentPage of 0 means no cursor is held yet. It is set to 1, and when a later page is
     * asked for, page 1 is first read on a clone to seed the cursor from its last record. For
     * example, with page 3 the clone reads page 1, the cursor moves to its last record, and
     * turnAttendancePage then turns two pages forward and keeps the third.
     */
    @Override
    public PageBean<AttendanceSwipeRecord> getPageSwipeRecord(AttendanceTimeRangeQuery attendanceTimeRangeQuery) {
        if (attendanceTimeRangeQuery.getCurrentPage() == 0) {
            attendanceTimeRangeQuery.setCurrentPage(1);
            if (attendanceTimeRangeQuery.getPage() != 1) {
                try {
                    AttendanceTimeRangeQuery query = (AttendanceTimeRangeQuery) CloneUtils.clone(attendanceTimeRangeQuery);
                    query.setPage(1);//改为首页
                    PageBean<AttendanceSwipeRecord> attendanceSwipeRecordPage = turnAttendancePage(query);
                    // An empty first page is returned as is, since there is no record to seed a
                    // cursor from.
                    if(org.apache.commons.collections4.CollectionUtils.isEmpty(attendanceSwipeRecordPage.getPageData())){
                        return  attendanceSwipeRecordPage;
                    }
                    List<AttendanceSwipeRecord> attendanceSwipeRecordList = attendanceSwipeRecordPage.getPageData();
                    AttendanceSwipeRecord lastRecord = attendanceSwipeRecordList.get(attendanceSwipeRecordList.size() - 1);
                    attendanceTimeRangeQuery.setPageById(lastRecord.getId());
                    attendanceTimeRangeQuery.setPageByTime(lastRecord.getSwipeDate().getTime());
                    attendanceTimeRangeQuery.setPageByDate(lastRecord.getSwipeDate());
                } catch (Exception e) {
                    logger.error("get attendanceRecord failed!,", e);
                }
            }
        }
        return turnAttendancePage(attendanceTimeRangeQuery);
    }

    /**
     * PageHelper.startPage applies to the next query on this thread with counting on, so the
     * mapper call must follow it directly. The cursor date is cleared before the query, and the
     * total comes from the PageHelper page.
     */
    @Override
    public PageBean<AttendanceSwipeRecord> getPageSwipeRecordWithoutSharding(AttendanceTimeRangeQuery attendanceTimeRangeQuery) {
        Page<AttendanceSwipeRecord> page = PageHelper.startPage(attendanceTimeRangeQuery.getPage(), attendanceTimeRangeQuery.getPageSize(), true);
        attendanceTimeRangeQuery.setPageByDate(null);
        PageBean<AttendanceSwipeRecord> pageBean = new PageBean<>();
        try {
            List<AttendanceSwipeRecord> pageVehicleEnterRecords = attendanceSwipeRecordMapper.getPageWithoutPageNo(attendanceTimeRangeQuery);
            pageBean.setPageData(pageVehicleEnterRecords);
            pageBean.setTotalCount(String.valueOf(page.getTotal()));
            return pageBean;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Caches, per table name, whether the SWIPE_ID column type is bigint (compared without regard
     * to case). The column type is read only on the first call for a table; later calls use the
     * map. The method returns true only for bigint.
     */
    private boolean needReturnEmptyList(String tableName) {
        if (swipeTableNameBigintFlagMap.containsKey(tableName)) {
            if (Boolean.TRUE.equals(swipeTableNameBigintFlagMap.get(tableName))) {
                return true;
            }
        } else {
            String swipeIdColumnType = commonService.getColumnType(tableName, "SWIPE_ID");
            if ("bigint".equalsIgnoreCase(swipeIdColumnType)) {
                swipeTableNameBigintFlagMap.put(tableName, true);
                return true;
            } else {
                swipeTableNameBigintFlagMap.put(tableName, false);
            }
        }
        return false;
    }

    @Override
    public MyBatisDao<AttendanceSwipeRecord, Long> getMyBatisDao() {
        return (MyBatisDao) attendanceSwipeRecordMapper;
    }

    /**
     * The sign of page minus currentPage sets the direction. For example, with currentPage 5 and
     * page 3, next is false and turnPageCount is -2, so the query is reversed, two pages are
     * turned, and the collected records are reversed back into forward order. When page equals
     * currentPage (other than 1), the count is 0, which turnPage treats as a single fetch.
     */
    public PageBean<AttendanceSwipeRecord> turnAttendancePage(AttendanceTimeRangeQuery attendanceTimeRangeQuery) {
        List<AttendanceSwipeRecord> attendanceSwipeRecordList = new ArrayList<>();
        int pageNo = attendanceTimeRangeQuery.getPage();
        boolean next = pageNo >= attendanceTimeRangeQuery.getCurrentPage();
        int turnPageCount = pageNo - attendanceTimeRangeQuery.getCurrentPage();
        VtalkQueryCount queryCount = new VtalkQueryCount();
        try {
            if (pageNo == 1) {
                queryCount = turnPage(1, attendanceTimeRangeQuery, attendanceSwipeRecordList, null,true);
            } else {//其它页转
                if (!next) {
                    attendanceTimeRangeQuery.reverse();
                }
                queryCount = turnPage(Math.abs(turnPageCount), attendanceTimeRangeQuery, attendanceSwipeRecordList, null,true);
                if (!next) {
                    Collections.reverse(attendanceSwipeRecordList);
                }
            }
        } catch (Exception e) {
            // turnPage adds records to the list only at its end, so after a failure the page data
            // is empty.
            logger.error("query attendace records fail:", e);
        }
        PageBean<AttendanceSwipeRecord> pageBean = new PageBean<>();
        pageBean.setPageData(attendanceSwipeRecordList);
        // The total is the negated size of the last fetched batch, not a true row count. For
        // example, a preloaded fetch of 35 records gives "-35".
        pageBean.setTotalCount(String.valueOf(-queryCount.getCount()));
        return pageBean;
    }

    /**
     * Turns count pages by fetching from the query's cursor and moving the cursor to the last
     * record of each full batch. Only the final page is copied into the container.
     */
    private VtalkQueryCount turnPage(int turnPageCount, AttendanceTimeRangeQuery attendanceTimeRangeQuery, List<AttendanceSwipeRecord> container,
                                     BiConsumer<Integer, List<AttendanceSwipeRecord>> consumer, boolean preLoad) throws Exception {

        // Stamps the query with this service's current sequence before any fetch.
        attendanceTimeRangeQuery.setSequence(this.currentSequence());
        VtalkQueryCount queryCount = new VtalkQueryCount();
        List<AttendanceSwipeRecord> lastPage = new ArrayList<>();
        Assert.notNull(container, "container can not be null!");
        int count = turnPageCount == 0 ? 1 : turnPageCount;
        int result = 0;
        int pageSize = attendanceTimeRangeQuery.getPageSize();
        int preCount = 0;
        for (int i = 0; i < count; i++) {
            result = i + 1;
            // On the last page with preload enabled, the fetch size grows to seven times the page
            // size so that later records arrive in the same batch.
            if (result == count && preLoad) { //如果是最后一页 就预加载 后面的记录 ,
                attendanceTimeRangeQuery.setPageSize(pageSize * 7);
            }
            // Each fetch goes through the range-sharding service with this service and the monthly
            // algorithm, using the cursor held in the query.
            List<AttendanceSwipeRecord> swipeRecords = rangeShardingQueryService.getPageWithoutPageNoWrapper(this, attendanceTimeMonthRangeShardingAlgorithm, attendanceTimeRangeQuery);
            if (consumer != null) {
                try {
                    // A consumer can stop the walk early by throwing BusinessException; any other
                    // exception propagates.
                    consumer.accept(i, swipeRecords);
                } catch (BusinessException e) {
                    break;
                }
            }
            // An empty batch ends the walk, and lastPage still holds the previous page.
            if (org.apache.commons.collections4.CollectionUtils.isEmpty(swipeRecords)) {
                break;
            }
            lastPage.clear();
            //如果是查询最后一页的话，需要预加载后七页的长度，只拷贝此页大小就可以了，后面的记录是预加载的
            lastPage.addAll(preLoad ? swipeRecords.subList(0, swipeRecords.size() > pageSize ? pageSize : swipeRecords.size()) : swipeRecords);
            preCount = swipeRecords.size();
            // A batch shorter than the current fetch size means there are no more rows, so the
            // loop stops without moving the cursor.
            if (swipeRecords.size() < attendanceTimeRangeQuery.getPageSize()) {
                break;
            }
            Long swipeTime = swipeRecords.get(swipeRecords.size() - 1).getSwipeDate().getTime();
            Long id = swipeRecords.get(swipeRecords.size() - 1).getId();

            attendanceTimeRangeQuery.setPageById(id);
            attendanceTimeRangeQuery.setPageByTime(swipeTime);
            attendanceTimeRangeQuery.setPageByDate(swipeRecords.get(swipeRecords.size() - 1).getSwipeDate());
        }
        container.addAll(lastPage);
        // pageRange is 0 for a turn count of 0, otherwise the number of iterations started. For
        // example, with a count of 3 and an empty batch on the second fetch, it is 2.
        queryCount.setPageRange(turnPageCount == 0 ? 0 : result);
        queryCount.setCount(preCount);
        return queryCount;
    }

    /**
     * Runs the sharded mapper's cursor query for the given range; turnPage passes this service to
     * the sharding wrapper.
     */
    public List<AttendanceSwipeRecord> getPageWithoutPageNo(RangeQuery rangeQuery) {
        return attendanceSwipeRecordMapper.getPageWithoutPageNo(rangeQuery);
    }
}
