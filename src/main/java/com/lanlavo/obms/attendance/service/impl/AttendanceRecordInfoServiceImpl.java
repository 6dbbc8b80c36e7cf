/*
 * Stores and pages attendance record rows kept in one table per month, with the table name derived
 * from a year-month. A cache of table names known to exist is checked first, and the database is
 * asked only on a miss. Before inserts, each month's table is ensured through the mapper's
 * checkTables. The paging method confirms that tables exist for the months of the start and end
 * dates and limits departments by the caller's roles. It then runs a range-sharded query and
 * slices the page out of the result in memory. A per-table flag map remembers whether SWIPE_ID is
 * bigint, which decides early empty results for ids with a leading zero.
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
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.attendance.dao.AttendanceRecordInfoDao;
import com.lanlavo.obms.attendance.domain.AttendanceInfoTimeRangeQuery;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfo;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfoBean;
import com.lanlavo.obms.attendance.mappersharding.AttendanceRecordInfoShardingDao;
import com.lanlavo.obms.attendance.service.AttendanceRecordInfoService;
import com.lanlavo.obms.common.service.CommonService;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.service.PersonOrganizationService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AttendanceRecordInfoServiceImpl extends BaseServiceImpl<AttendanceRecordInfo>
		implements AttendanceRecordInfoService {

	/**
	 * user service
	 */
	@Resource
	private UserService userService;
	/**
	 * resourceRoleService service
	 */
	@Resource
	private ResourceRoleService resourceRoleService;

	/**
	 * attendance info mapper
	 */
	@Resource
	private AttendanceRecordInfoDao attendanceRecordInfoMapper;

	@Resource
	private AttendanceRecordInfoShardingDao attendanceRecordInfoShardingMapper;

	@Resource
	private RangeShardingAlgorithm attendanceInfoRangeShardingAlgorithm;

	@Resource
	private RangeShardingQueryService rangeShardingQueryService;

	/**
	 * common service
	 */
	@Resource
	private CommonService commonService;

	/**
	 * person organization service
	 */
	@Resource
	private PersonOrganizationService personOrganizationService;

	/**
	 * for bigint personId record table
	 */
	private Map<String, Boolean> recordTableNameBigintFlagMap = new HashMap<>();

	/**
	 * Exposes the mapper through the base DAO type; the raw cast throws ClassCastException unless
	 * the mapper bean is a BaseDao.
	 */
	public BaseDao<AttendanceRecordInfo, Long> getMapper() {
		return (BaseDao) attendanceRecordInfoMapper;
	}

	/**
	 * Passes the table name, person ids and date strings unchanged to the mapper.
	 */
	@Override
	public List<AttendanceRecordInfo> getExistAttendanceRecordInfos(String tableName, List<String> personIdList,
                                                                    String startDateString, String endDateString) {
		return attendanceRecordInfoMapper.getExistAttendanceRecordInfos(tableName, personIdList, startDateString,
                endDateString);
	}

	/**
	 * Returns an empty list in these cases: neither month table exists, or the leading-zero person
	 * id rule applies. It also returns one when the role checks leave no department, or when fewer
	 * rows exist than startIndex.
	 */
	@SuppressWarnings("serial")
	@Override
	public List<AttendanceRecordInfoBean> getAttendanceRecordInfosPage(String startTime, String endTime, String deptCode,
                                                                       String keyWord, String personId, String personName, String eventType, Locale locale, Integer startIndex,
                                                                       Integer pageSize, String workOverType, Long curUserId) {
		// query time Mapping
		String tableName = AttendanceAnalysisUtils
				.getRecordInfoTableName(DateUtil.convertString2Date(startTime, DateUtil.DEFAULT_DATE_FORMAT));

		// The end date may fall in a later month than the start date, so its month's table name is
		// resolved separately; both are the same name when the dates share a month.
		String secondTabName = AttendanceAnalysisUtils
				.getRecordInfoTableName(DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_FORMAT));

		// Only names confirmed to exist are cached; a missing table's name is set to null here and
		// asked about again on the next call.
		Cache recordInfoCache = CacheManager.getInstance().getCache(CacheName.ATT_RECORDINFO_TABLES);
		if (!recordInfoCache.containKey(tableName)) {
			Boolean isExist = commonService.isTableExist(tableName);
			if (!isExist) {
				tableName = null;
			} else {
				recordInfoCache.put(tableName, tableName);
			}
		}
		if (!recordInfoCache.containKey(secondTabName)) {
			Boolean isExist = commonService.isTableExist(secondTabName);
			if (!isExist) {
				secondTabName = null;
			} else {
				recordInfoCache.put(secondTabName, secondTabName);
			}
		}
		if (tableName == null && secondTabName == null) {
			return new ArrayList<>();
		}

		// For ids starting with "0", each existing table is tested with needReturnEmptyList. A
		// missing table counts as empty, so the list is empty only when every existing table has a
		// bigint SWIPE_ID.
		if (StringUtil.isNotEmpty(personId) && personId.startsWith("0")) {
			boolean empty1 = tableName == null;
			boolean empty2 = secondTabName == null;
			if (tableName != null) {
				empty1 = needReturnEmptyList(tableName);
			}

			if (secondTabName != null) {
				empty2 = needReturnEmptyList(secondTabName);
			}

			if (empty1 && empty2) {
				return new ArrayList<>();
			}
		}

		List<String> eventTypeList = new ArrayList<>();
		// An empty value or "-1" yields no type list. Otherwise the comma-separated value is
		// split, e.g. "2,5" gives ["2", "5"].
		if (!StringUtil.isEmpty(eventType) && !"-1".equals(eventType)) {
			String[] strings = eventType.split(",");
			eventTypeList.addAll(Arrays.asList(strings));
		}

		Map queryParamMap = new HashMap() {
			{
				if (startTime.contains(":")) {
					// date time format
					this.put("startTime",
							DateUtil.convertDate2String(DateUtil.convertString2Date(startTime, DateUtil.DEFAULT_DATE_TIME),
									DateUtil.DEFAULT_DATE_FORMAT));
				} else {// date format
					this.put("startTime", startTime);
				}
				if (startTime.contains(":")) {
					// date time format
					this.put("endTime",
							DateUtil.convertDate2String(DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_TIME),
									DateUtil.DEFAULT_DATE_FORMAT));
				} else {// date format
					this.put("endTime", endTime);
				}

				if (!StringUtil.isEmpty(deptCode) && !"001".equals(deptCode)) {
					this.put("deptCode", deptCode);
				}
				if (!StringUtil.isEmpty(keyWord)) {
					// 语言判断
					if (AttendanceAnalysisUtils.isEn(locale)) {
						this.put("enKeyWord", keyWord);
					} else {
						this.put("zhKeyWord", keyWord);
					}
				}
				this.put("swipeId", personId);
				if (!StringUtil.isBlank(personName)) {
					// 语言判断
					if (AttendanceAnalysisUtils.isEn(locale)) {
						this.put("enPersonName", personName);
					} else {
						this.put("zhPersonName", personName);
					}
				}
				// 考情类型判断
				this.put("eventType", eventType);
				this.put("list", eventTypeList);
				this.put("startIndex", startIndex);
				this.put("pageSize", pageSize);
				this.put("workOverType", workOverType);
			}
		};

		if (tableName == null) {
			queryParamMap.put("tableName", secondTabName);
		} else {
			if (secondTabName != null && !secondTabName.equals(tableName)) {
				queryParamMap.put("secondTabName", secondTabName);
			}
			queryParamMap.put("tableName", tableName);
		}

		// for sharding

		AttendanceInfoTimeRangeQuery attendanceInfoTimeRangeQuery = new AttendanceInfoTimeRangeQuery();
		// The sharded query carries its own copy of the filters; a start time containing ':' is
		// parsed as date-time and reduced to its date part.
		if (startTime.contains(":")) {
			// date time format
			attendanceInfoTimeRangeQuery.setStartDate(DateUtil
					.convertDate2String(DateUtil.convertString2Date(startTime, DateUtil.DEFAULT_DATE_TIME), DateUtil.DEFAULT_DATE_FORMAT));
		} else {// date format
			attendanceInfoTimeRangeQuery.setStartDate(startTime);
		}

		if (startTime.contains(":")) {
			// date time format
			attendanceInfoTimeRangeQuery.setEndDate(DateUtil
					.convertDate2String(DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_TIME), DateUtil.DEFAULT_DATE_FORMAT));
		} else {// date format
			attendanceInfoTimeRangeQuery.setEndDate(endTime);
		}
		// check role for org tree and resource tree etc query
		List<Long> roleIds = userService.getRoleIdByUserId(curUserId);
		// Administrators skip department scoping and may filter by a single deptCode unless it is
		// "001". Everyone else gets the intersection of deptCode's child departments with the
		// departments their roles authorize. An empty result at any step ends the call with an
		// empty list.
		if (!roleIds.contains(Constants.SUPER_ADMINISTRATOR_ID) && !roleIds.contains(Constants.ADMINISTRATOR_ID)) {
			// Recursive query department
			List<String> deptCodes = personOrganizationService.findChildCodesByCode(deptCode);
			if (CollectionUtils.isEmpty(deptCodes)) {
				return new ArrayList<>();
			}

			List<String> authoritiedPersonOrganizationByRoleIds = resourceRoleService
					.getAuthoritiedPersonOrganizationByRoleIds(roleIds);
			if (CollectionUtils.isEmpty(authoritiedPersonOrganizationByRoleIds)) {
				return new ArrayList<>();
			}
			deptCodes = deptCodes.stream().filter(p -> authoritiedPersonOrganizationByRoleIds.contains(p))
					.collect(Collectors.toList());
			// no permission return empty
			if (CollectionUtils.isEmpty(deptCodes)) {
				return new ArrayList<>();
			}
			attendanceInfoTimeRangeQuery.setDeptCodes(deptCodes);
		} else if (!StringUtil.isEmpty(deptCode) && !"001".equals(deptCode)) {
			attendanceInfoTimeRangeQuery.setDeptCode(deptCode);
		}
		if (!StringUtil.isEmpty(keyWord)) {
			// 语言判断
			if (AttendanceAnalysisUtils.isEn(locale)) {
				attendanceInfoTimeRangeQuery.setEnKeyWord(keyWord);
			} else {
				attendanceInfoTimeRangeQuery.setZhKeyWord(keyWord);
			}
		}
		attendanceInfoTimeRangeQuery.setSwipeId(personId);
		if (!StringUtil.isBlank(personName)) {
			// 语言判断
			if (AttendanceAnalysisUtils.isEn(locale)) {
				attendanceInfoTimeRangeQuery.setEnPersonName(personName);
			} else {
				attendanceInfoTimeRangeQuery.setZhPersonName(personName);
			}
		}
		// 考情类型判断
		attendanceInfoTimeRangeQuery.setEventType(eventType);
		attendanceInfoTimeRangeQuery.setAbnormalTypeList(eventTypeList);
		// Asks the sharded query for the first startIndex + pageSize rows, then slices locally.
		// With startIndex 20 and pageSize 10, up to 30 rows come back: 30 rows give rows 20-29, 25
		// give rows 20-24, and fewer than 20 give an empty list.
		attendanceInfoTimeRangeQuery.setPageSize(startIndex + pageSize);
		attendanceInfoTimeRangeQuery.setWorkOverType(workOverType);
		List<AttendanceRecordInfo> attendanceRecordInfos = null;
		try {
			attendanceRecordInfos = rangeShardingQueryService.getPageWithoutPageNoWrapper(this,
					attendanceInfoRangeShardingAlgorithm, attendanceInfoTimeRangeQuery);
			if (attendanceRecordInfos.size() < startIndex) {
				return new ArrayList<>();
			}
			if (attendanceRecordInfos.size() < startIndex + pageSize) {
				// When the size equals startIndex exactly, this sublist is empty rather than an
				// error.
				attendanceRecordInfos = attendanceRecordInfos.subList(startIndex, attendanceRecordInfos.size());
			} else {
				attendanceRecordInfos = attendanceRecordInfos.subList(startIndex, startIndex + pageSize);
			}
		} catch (Exception e) {
			logger.error(e);
		}

		List<AttendanceRecordInfoBean> beans = new ArrayList<>(attendanceRecordInfos.size());
		AttendanceRecordInfoBean bean = null;
		for (AttendanceRecordInfo object : attendanceRecordInfos) {
			bean = new AttendanceRecordInfoBean(object);
			// Department names come from the person's organizations and are joined with commas,
			// e.g. two organizations give "Sales,Support".
			List<PersonOrgBaseInfo> peronOrgBaseInfoList = PersonOrgUtil.getOrgInfosByPersonId(object.getSwipeId());
			bean.setDeptName(peronOrgBaseInfoList.stream().map(PersonOrgBaseInfo::getOrgName).collect(Collectors.joining(",")));
			// A positive work duration is reduced by the out duration and floored at zero: 480 and
			// 60 give "420", while 30 and 60 give "0".
			if (NumberUtils.toInt(bean.getWorkDuration()) > 0) {
				bean.setWorkDuration(String
						.valueOf(Math.max(NumberUtils.toInt(bean.getWorkDuration()) - NumberUtils.toInt(bean.getOutDuration()), 0)));
			}
			beans.add(bean);
		}

		return beans;
	}

	/**
	 * Runs one range query on the sharding mapper without page numbers. The paging method passes
	 * this service instance to the range sharding query service.
	 */
	public List<AttendanceRecordInfoBean> getPageWithoutPageNo(RangeQuery rangeQuery) {
		return attendanceRecordInfoShardingMapper.getPageWithoutPageNo(rangeQuery);
	}

	/**
	 * Every record gets a new random UUID and the current time as update time. Records are then
	 * grouped by the year-month of their attendance date, and each group goes to its month's table
	 * in one batch call. A table name is cached only after the table is found or checkTables
	 * returns normally.
	 */
	@Override
	public void addBatchToDB(List<AttendanceRecordInfo> recordInfos) {

		Cache recordInfoCache = CacheManager.getInstance().getCache(CacheName.ATT_RECORDINFO_TABLES);
		Map<String, List<AttendanceRecordInfo>> dateStrMap = new HashMap<>();
		for (AttendanceRecordInfo record : recordInfos) {
			record.setUUID(UUID.randomUUID().toString());
			record.setUpdateTimeUtc(System.currentTimeMillis());
			// The year-month string is the group key, so records from the same month share one
			// list and one insert.
			String yearMonth = DateUtil.convertDate2String(record.getAttendanceDate(), DateUtil.YEARMONTH);
			if (!dateStrMap.containsKey(yearMonth)) {
				dateStrMap.put(yearMonth, new ArrayList<>());
			}
			dateStrMap.get(yearMonth).add(record);
		}
		Iterator<Map.Entry<String, List<AttendanceRecordInfo>>> iterator = dateStrMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<AttendanceRecordInfo>> entry = iterator.next();
			String tableName = AttendanceAnalysisUtils.getRecordInfoTableName(entry.getKey());
			// If a month table is missing and creating it throws, the error is logged, that month's
			// records are skipped, and the other months are still inserted.
			if (!recordInfoCache.containKey(tableName)) {
				if (!commonService.isTableExist(tableName)) {
					try {
						attendanceRecordInfoMapper.checkTables(entry.getKey());
					} catch (Exception e) {
						logger.error("AttendanceRecordInfoServiceImpl addBatchToDB checkTables Exception, table "
								+ tableName + ", records " + entry.getValue().size(), e);
						continue;
					}
				}
				recordInfoCache.put(tableName, tableName);
			}
			attendanceRecordInfoMapper.addBatchToDB(tableName, entry.getValue());
		}

	}

	/**
	 * Reduces the dates to distinct year-months, so repeated dates cost one lookup, and an empty
	 * list returns true. It stops with false at the first month whose table cannot be ensured.
	 * Months handled before that stay cached, and HashSet order decides which months those are.
	 */
	@Override
	public boolean checkTables(List<Date> dateList) {
		Cache recordInfoCache = CacheManager.getInstance().getCache(CacheName.ATT_RECORDINFO_TABLES);
		Set<String> set = new HashSet<>();
		for (Date date : dateList) {
			set.add(DateUtil.convertDate2String(date, DateUtil.YEARMONTH));
		}
		for (String string : set) {
			String tableName = AttendanceAnalysisUtils.getRecordInfoTableName(string);
			if (!recordInfoCache.containKey(tableName)) {
				if (!commonService.isTableExist(tableName)) {
					try {
						attendanceRecordInfoMapper.checkTables(string);
					} catch (Exception e) {
						logger.error("AttendanceRecordInfoServiceImpl checkTables Exception", e);
						return false;
					}
				}
				recordInfoCache.put(tableName, tableName);
			}
		}
		return true;
	}

	/**
	 * Stamps every record with the current time, then hands them to the mapper's batch update for
	 * the table the caller names.
	 */
	@Override
	public void batchUpdate(String tableName, List<AttendanceRecordInfo> recordInfos) {
		for (AttendanceRecordInfo info : recordInfos) {
			info.setUpdateTimeUtc(System.currentTimeMillis());
		}
		attendanceRecordInfoMapper.batchUpdate(tableName, recordInfos);
	}

	/**
	 * Same time stamping as batchUpdate before the mapper's abnormal-type batch update on the
	 * given table.
	 */
	@Override
	public void batchUpdateAbnormalType(String tableName, List<AttendanceRecordInfo> recordInfos) {
		for (AttendanceRecordInfo info : recordInfos) {
			info.setUpdateTimeUtc(System.currentTimeMillis());
		}
		attendanceRecordInfoMapper.batchUpdateAbnormalType(tableName, recordInfos);
	}

	/**
	 * Passes size straight to the mapper.
	 */
	@Override
	public void createTableEachMonth(Integer size) {
		attendanceRecordInfoMapper.createTableEachMonth(size);
	}

	/**
	 * Tells whether the table's SWIPE_ID column is bigint. The database is asked once per table,
	 * and the answer is kept in recordTableNameBigintFlagMap for the life of this service. Any
	 * other column type, null included, is stored as false.
	 */
	private boolean needReturnEmptyList(String tableName) {

		if (recordTableNameBigintFlagMap.containsKey(tableName)) {
			if (Boolean.TRUE.equals(recordTableNameBigintFlagMap.get(tableName))) {
				return true;
			}
		} else {
			String swipeIdColumnType = commonService.getColumnType(tableName, "SWIPE_ID");
			if ("bigint".equalsIgnoreCase(swipeIdColumnType)) {
				recordTableNameBigintFlagMap.put(tableName, true);
				return true;
			} else {
				recordTableNameBigintFlagMap.put(tableName, false);
			}
		}
		return false;
	}

	/**
	 * Supplies the base service's generic DAO; the raw cast throws ClassCastException at call time
	 * unless the mapper bean is a MyBatisDao.
	 */
	public MyBatisDao<AttendanceRecordInfo, Long> getMyBatisDao() {
		return (MyBatisDao) attendanceRecordInfoMapper;
	}

}
