/*
 * Serves attendance report queries and exports over HTTP. The reports cover card-swipe records,
 * daily attendance records, abnormal records, outings and overtime, and there is also a paged
 * lookup of person pictures. Each page endpoint first runs its own check*Param validator, which
 * throws BusinessDescException on bad input. Most page endpoints then reject ranges that span more
 * than one calendar month, clean the name filters, resolve a locale, call a service with an offset
 * and a limit, and trim the result with getNewDataList. Each export endpoint returns a session id
 * at once and hands the real work to one of five single-thread executors. The queued task pages
 * through a service, appends rows through a file handler and pushes progress messages keyed by
 * that session, with the shared threadAtomicInteger only numbering the worker thread names.
 */
package com.lanlavo.obms.attendance.controller;

import com.alibaba.fastjson2.JSON;
import com.lanlavo.admin.biz.user.service.UserService;
import com.lanlavo.admin.restapi.api.v1s1.base.controller.BaseController;
import com.lanlavo.base.page.NewPageVO;
import com.lanlavo.base.page.Page;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.base.page.PageVO;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.AttendanceConstants;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.OperateResultEnum;
import com.lanlavo.common.importExport.util.ExportBean;
import com.lanlavo.common.util.PageVOUtils;
import com.lanlavo.commons.annotations.AuthCheck;
import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.api.common.vo.ExportFileVo;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.base.bean.PageBean;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.MenuCodeEnum;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessDescException;
import com.lanlavo.commons.export.ExportCheck;
import com.lanlavo.commons.log.ApiLog;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.ResponseUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfoBean;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecord;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecordBean;
import com.lanlavo.obms.attendance.domain.AttendanceTimeRangeQuery;
import com.lanlavo.obms.attendance.service.AttendanceOutService;
import com.lanlavo.obms.attendance.service.AttendanceRecordInfoService;
import com.lanlavo.obms.attendance.service.AttendanceSwipeRecordService;
import com.lanlavo.obms.attendance.vo.AttendanceOutVo;
import com.lanlavo.obms.attendance.vo.AttendanceRecordInfoVo;
import com.lanlavo.obms.attendance.vo.AttendanceStatisticsVo;
import com.lanlavo.obms.attendance.vo.AttendanceSwipeVo;
import com.lanlavo.obms.attendance.vo.AttendanceWorkOverTimeVo;
import com.lanlavo.obms.attendance.vo.ExportMsgVo;
import com.lanlavo.obms.attendance.vo.PicPageVo;
import com.lanlavo.obms.attendance.xo.AbnormalExportXo;
import com.lanlavo.obms.attendance.xo.AttendanceExportXo;
import com.lanlavo.obms.attendance.xo.SwipingCardExportXo;
import com.lanlavo.admin.biz.config.service.ConfigService;
import com.lanlavo.obms.log.AttendanceAbnormalLogExportHandler;
import com.lanlavo.obms.log.AttendanceCardLogExportHandler;
import com.lanlavo.obms.log.AttendanceInfoLogExportHandler;
import com.lanlavo.obms.log.AttendanceOutingLogExportHandler;
import com.lanlavo.obms.log.AttendanceWorkOverTimeLogExportHandler;
import com.lanlavo.obms.log.LogProcessor;
import com.lanlavo.obms.log.type.LogContentEnum;
import com.lanlavo.obms.message.constants.MessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.attendance.ExportEventNotify;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.service.PersonOrganizationService;
import com.lanlavo.springdoc.openapi.annotation.PublicOpenApi;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.Resource;
import jakarta.validation.Valid;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Request-bound members such as request and logger, and helpers such as getCurrentUserId,
 * getLocale, getCurrentTokenInfo and getExportAddrPre, are inherited from BaseController. Every
 * endpoint here carries the same THIRD_ATTENDANCE menu check, so access rules are shared across
 * all reports.
 */
@Controller
@RequestMapping("/v1.0/attendance")
public class AttendanceReportController extends BaseController {
	/**
	 * Supplies the role ids of the current user, which getSwipeRecord uses to decide whether
	 * department narrowing applies at all.
	 */
	@Resource
	private UserService userService;
	/**
	 * Expands a department code into its child codes for the non-administrator path of
	 * getSwipeRecord.
	 */
	@Resource
	private PersonOrganizationService personOrganizationService;
	/**
	 * Returns the organization codes granted to a set of roles; getSwipeRecord intersects them
	 * with the department's children.
	 */
	@Resource
	private ResourceRoleService resourceRoleService;

	/**
	 * Source of swipe rows for both the swipe page, through a sharded or an unsharded query, and
	 * the swipe export.
	 */
	@Resource
	private AttendanceSwipeRecordService attendanceSwipeRecordService;

	/**
	 * One service backs three reports. The attendance, abnormal and overtime endpoints all call
	 * getAttendanceRecordInfosPage and differ only in the event filter and the overtime-type
	 * filter they pass.
	 */
	@Resource
	private AttendanceRecordInfoService attendanceRecordInfoService;

	/**
	 * Used only by getPic to page person pictures by id.
	 */
	@Resource
	private PersonService personService;

	/**
	 * Returns outing rows already wrapped in a NewPageVO, for both the outing page and the outing
	 * export.
	 */
	@Resource
	private AttendanceOutService attendanceOutService;

	/**
	 * Read only by checkExportEncryptionEnableMatch, which compares a request's export password
	 * with the compress-password setting.
	 */
	@Resource
	protected ConfigService configService;
	
	@Resource
    private RedisUtil redisUtil;

	/**
	 * There is one single-thread executor per export type. Exports of the same report therefore
	 * run strictly one after another in submission order, while exports of different reports can
	 * run at the same time. A second request of the same type is queued, not rejected, and its
	 * caller still gets an immediate response.
	 */
	private ExecutorService exportExecutorInfo = Executors.newSingleThreadExecutor();

	/**
	 * Queue for swipe-record exports; it works like exportExecutorInfo.
	 */
	private ExecutorService exportExecutorSwipe = Executors.newSingleThreadExecutor();

	/**
	 * Queue for outing exports; it works like exportExecutorInfo.
	 */
	private ExecutorService exportExecutorOut = Executors.newSingleThreadExecutor();

	/**
	 * Queue for overtime exports; it works like exportExecutorInfo.
	 */
	private ExecutorService exportExecutorWorkOver = Executors.newSingleThreadExecutor();

	/**
	 * Queue for abnormal-record exports; it works like exportExecutorInfo.
	 */
	private ExecutorService exportExecutorAbnormal = Executors.newSingleThreadExecutor();

	/**
	 * Shared by all five export tasks to give every worker run a unique, increasing suffix in its
	 * thread name. For example, the third export of any type overall runs with suffix 3. The
	 * counter has no effect on exported data.
	 */
	private AtomicInteger threadAtomicInteger = new AtomicInteger();

	/**
	 * Pages swipe records for a department and time window. After validation and the
	 * calendar-month check, it resolves which departments the caller may see: super administrators
	 * and administrators are not narrowed, while other users keep only the children of deptId that
	 * their roles are granted. Unlike the other report pages, it sends pageSize unchanged to the
	 * service and takes the total count from the service. It also fills a comma-joined department
	 * name per record, trims to pageSize, and converts to AttendanceSwipeVo with the request
	 * locale and timezone flag.
	 */
	@GetMapping("/swiping-card-report/page")
	@ResponseBody
	@AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
	@ApiLog
	@PublicOpenApi(sort = 1)
	@Operation(summary = "openApi.protocol.attendance.getSwipeRecord", description = "openApi.protocol.attendance.getSwipeRecord.desc = 分页查询考勤刷卡记录",
			parameters = {
					@Parameter(name = "startTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getSwipeRecord.startTime=开始时间", example = "2024-07-07 00:00:00"),
					@Parameter(name = "endTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getSwipeRecord.endTime=结束时间",  example = "2024-07-09 23:59:59"),
					@Parameter(name = "personId", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getSwipeRecord.personId=人员ID关键字，精确匹配", example = "\"\""),
					@Parameter(name = "personName", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getSwipeRecord.personName=名字关键字，模糊匹配", example = "\"\""),
					@Parameter(name = "deptId", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getSwipeRecord.deptId=部门ID，即主人员组", example = "001001"),
					@Parameter(name = "eventType", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getSwipeRecord.eventType=考勤事件, 0：全部 1：签入 2：签出 3：外出 4：外出归来", example = "0"),
					@Parameter(name = "page", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getSwipeRecord.page=页码", example = "1"),
					@Parameter(name = "pageSize", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getSwipeRecord.pageSize=每页显示条数", example = "20"),
					@Parameter(name = "currentPage", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getSwipeRecord.currentPage=当前页码，翻页时使用，有助于更快翻页", example = "1"),
					@Parameter(name = "splitId", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getSwipeRecord.splitId=翻页分割ID，向上翻页时为第一条记录的ID，向下翻页时为最后一条记录的ID，翻页时使用，有助于更快翻页", example = "2024070000000000007"),
					@Parameter(name = "splitTime", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getSwipeRecord.splitTime=翻页分割时间戳，向上翻页时为第一条记录的时间，向下翻页时为最后一条记录的时间，时间戳(单位：秒)，翻页时使用，有助于更快翻页", example = "2024-07-07 22:56:59"),
					@Parameter(name = "displayServerTimezoneOffset", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getSwipeRecord.displayServerTimezoneOffset=是否显示服务器时区，0否，1是，默认0", example = "0"),
			}
	)
	public ResponseInfo<NewPageVO<AttendanceSwipeVo>> getSwipeRecord(@RequestParam("startTime")String startTime,
												@RequestParam("endTime")String endTime,
												@RequestParam(value = "keyword", required = false) @Schema(hidden = true) String keyword,
												@RequestParam(value = "personId", required = false) String personId,
												@RequestParam(value = "personName", required = false) String personName,
												@RequestParam("deptId")String deptId,
												@RequestParam("eventType")String eventType,
												@RequestParam(value = "pageNo", required = false) @Schema(hidden = true)String pageNo,
												@RequestParam("page")String page,
												@RequestParam("pageSize")String pageSize,
												@RequestParam(value = "currentPage", required = false)String currentPage,
												@RequestParam(value = "splitId", required = false)String splitId,
												@RequestParam(value = "splitTime", required = false)String splitTime,
												@RequestParam(value = "displayServerTimezoneOffset",defaultValue ="0")String displayServerTimezoneOffset){

		// Validation runs before any parsing, so the Date conversions below can rely on both times
		// matching yyyy-MM-dd HH:mm:ss. Bad input ends the request with an exception, not with an
		// error response built here.
		checkSwipeRecoedParam(startTime,endTime,keyword,personId,personName,deptId,eventType,pageNo,page,pageSize,currentPage,splitId,splitTime,displayServerTimezoneOffset);

		// 将String类型的时间转换为Date对象
		Date startDate = DateUtil .convertString2Date(startTime, DateUtil.DEFAULT_DATE_FORMAT);
		Date endDate = DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_FORMAT);

		// 计算两个日期的年份差
		int diffYear = endDate.getYear() - startDate.getYear();

		// 计算两个日期的月份差
		int diffMonth = diffYear * 12 + endDate.getMonth() - startDate.getMonth();

		// 判断两个日期之间的月份差是否超过一个月
		if (diffMonth > 1) {
			// The check counts calendar-month boundaries using Date's year and month fields, not
			// elapsed time. For example, 2024-01-31 to 2024-03-01 gives 0*12 + 2 - 0 = 2 and is
			// rejected, while 2024-01-01 to 2024-02-29 gives 1 and passes. An accepted range can
			// therefore cover almost two months.
			return ResponseUtil.build(ReturnCode.ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH);
		}

		currentSequence();
		// The raw parameter map is logged only after validation and the range check, so rejected
		// requests never reach this log line.
		logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		Locale locale = request.getLocale();
		// A missing request locale becomes English, and a locale with an empty language becomes
		// Locale.CHINA. English has a non-empty language, so the second check never overrides the
		// first fallback.
		if (locale == null){
			locale = Locale.ENGLISH;
		}
		if(StringUtil.isEmpty(locale.getLanguage())){
			locale = Locale.CHINA;
		}

		// True only when the flag equals TrueFalse.TRUE's string code. Validation has already
		// limited the value to empty, "0" or "1", and the binding default is "0".
		boolean showTimezone = TrueFalse.TRUE.getStrCode().equals(displayServerTimezoneOffset);

		// pageNo is a hidden alternate page parameter, and the larger of the two parsed values
		// wins; for example, pageNo absent and page=3 gives 3. In this method the value only
		// labels the result page, because the query itself receives the raw page string.
		int pageValue = Math.max(NumberUtils.toInt(pageNo), NumberUtils.toInt(page));

		// 对查询条件的特殊字符进行过滤
		keyword = StringUtil.replaceSpecialFor(keyword);
		// Cleaning happens after validation, so the 255-character limit on personName applies to
		// the text as received, not to the cleaned text.
		personName = StringUtil.replaceSpecialFor(personName);

		// Stays empty for super administrators and administrators, and the later setDeptCodes step
		// treats an empty list as "no restriction to apply".
		List<String> deptCodes =  new ArrayList<>();
		// 判断登录用户是否为超级管理员或管理员
		List<Long> roleIds = userService.getRoleIdByUserId(getCurrentUserId());
		// For other users the departments narrow in three steps: the children of deptId, then the
		// codes granted to the user's roles, then the intersection of the two. Any step that
		// leaves nothing returns an empty page with totalCount "0". For example, children {001,
		// 001001, 001002} and granted {001001, 002} leave only 001001.
		if (!roleIds.contains(Constants.SUPER_ADMINISTRATOR_ID) && !roleIds.contains(Constants.ADMINISTRATOR_ID)) {
			deptCodes =  personOrganizationService.findChildCodesByCode(deptId);
			if (CollectionUtils.isEmpty(deptCodes)) {
				NewPageVO<AttendanceSwipeVo> result = new NewPageVO<>();
				result.setPageData(new ArrayList<>());
				result.setTotalCount("0");
				return ResponseUtil.build(result);
			}
			// 查询角色授权部门列表
			List<String> authoritiedPersonOrganizationByRoleIds = resourceRoleService.getAuthoritiedPersonOrganizationByRoleIds(roleIds);
			if (CollectionUtils.isEmpty(authoritiedPersonOrganizationByRoleIds)) {
				NewPageVO<AttendanceSwipeVo> result = new NewPageVO<>();
				result.setPageData(new ArrayList<>());
				result.setTotalCount("0");
				return ResponseUtil.build(result);
			}
			// The intersection keeps the order of the child codes. Each contains call scans the
			// granted list, so the cost grows with the product of both list sizes.
			deptCodes = deptCodes
					.stream()
					.filter(p -> authoritiedPersonOrganizationByRoleIds.contains(p))
					.collect(Collectors.toList());
			if (CollectionUtils.isEmpty(deptCodes)) {
				NewPageVO<AttendanceSwipeVo> result = new NewPageVO<>();
				result.setPageData(new ArrayList<>());
				result.setTotalCount("0");
				return ResponseUtil.build(result);
			}
		}
		
		// The query carries the raw page, the paging hints currentPage, splitId and splitTime, and
		// the pageSize string exactly as given. Unlike the other report pages, this one is not
		// enlarged by getNewPageSize.
		AttendanceTimeRangeQuery attendanceTimeRangeQuery = new AttendanceTimeRangeQuery(
				deptId,
				keyword,
				personId,
				personName,
                eventType,
                startTime,
				endTime,
                pageSize,
				page,
				currentPage,
				splitId,
				splitTime,
                locale);
		
		// The list is set only when non-empty, so queries from administrators carry no deptCodes
		// list at all.
		if (!CollectionUtils.isEmpty(deptCodes)) {
			// 对于非管理员，只查询有权限的子部门
			attendanceTimeRangeQuery.setDeptCodes(deptCodes);
		}
		
		PageBean<AttendanceSwipeRecord> pageSwipeRecord ;
		// One-box products use the query without sharding, and all others use the sharded query.
		// Both return a PageBean of AttendanceSwipeRecord, so the code below is the same for
		// either.
		if(ProductTypeEnum.isDssOneBox()){
			pageSwipeRecord = attendanceSwipeRecordService.getPageSwipeRecordWithoutSharding(attendanceTimeRangeQuery);
        }else{
        	pageSwipeRecord = attendanceSwipeRecordService.getPageSwipeRecord(attendanceTimeRangeQuery);
        }
		
		List<AttendanceSwipeRecord> list = pageSwipeRecord.getPageData();

		// Pre-sized to the page length, because exactly one bean is added per fetched record.
		List<AttendanceSwipeRecordBean> beans = new ArrayList<>( list.size() );
		// 设置部门名称
		for (AttendanceSwipeRecord record : list) {
			AttendanceSwipeRecordBean bean = new AttendanceSwipeRecordBean(record);
			// Each record triggers its own organization lookup by swipe id, so a page of N records
			// makes N lookups. The names are joined with commas, for example "Sales,Support", and
			// an empty list yields an empty string.
			List<PersonOrgBaseInfo> peronOrgBaseInfoList = PersonOrgUtil.getOrgInfosByPersonId(record.getSwipeId());

			bean.setDepartmentName(
					peronOrgBaseInfoList.stream()
							.map(PersonOrgBaseInfo::getOrgName)
					.collect(Collectors.joining(",")));
			beans.add(bean);
		}
		// The total arrives from the service as a string and must parse as an int, otherwise
		// parseInt throws NumberFormatException.
		Integer totalCount = Integer.parseInt(pageSwipeRecord.getTotalCount());

		// 只保留pageSize条数据
		beans = getNewDataList(beans, pageSize);

		// Built from the trimmed beans. pageSize already passed isValidPageSize, so this parseInt
		// cannot fail.
		Page<AttendanceSwipeRecordBean> pageData = new Page<>(pageValue, Integer.parseInt(pageSize) , totalCount, beans, 1);
		// The locale and timezone flag must be on each bean before the conversion on the next step
		// turns it into an AttendanceSwipeVo.
		for(AttendanceSwipeRecordBean bean : beans){
			bean.setLocale(locale);
			bean.setShowTimezone(showTimezone);
		}
		
		NewPageVO<AttendanceSwipeVo> pageVo = PageVOUtils.convertPageToPageVOWithoutNextPage(pageData, AttendanceSwipeVo.class);
		return ResponseUtil.build(pageVo);
	}

	/**
	 * Checks run in a fixed order, and the first failure throws BusinessDescException with
	 * Param_Error and a message naming the field. A request with several bad fields therefore
	 * reports only the first. keyword and pageNo are accepted but not checked here.
	 */
	private void checkSwipeRecoedParam(String startTime,String endTime,String keyword,String personId,String personName,String deptId,String eventType,String pageNo,String page,String pageSize,String currentPage,String splitId,String splitTime,String displayServerTimezoneOffset){
		if (StringUtil.isEmpty(startTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "startTime"));
		}

		if (!isValidDateTime(startTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "startTime"));
		}

		if (StringUtil.isEmpty(endTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "endTime"));
		}

		if (!isValidDateTime(endTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "endTime"));
		}

		// The 64- and 255-character limits apply only when the value is non-empty; a missing
		// personId or personName is allowed.
		if (!StringUtil.isEmpty(personId) && (personId.length()>64)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personId"));
		}
		if (!StringUtil.isEmpty(personName) && (personName.length()>255)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personName"));
		}

		if (StringUtil.isEmpty(deptId)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "deptId"));
		}
		// deptId must be 3 to 30 digits in groups of three. For example, "001001" passes, while
		// "0010" (length 4), "00a" and any 33-digit string fail.
		if (!(deptId.length() % 3 == 0 && deptId.length() <= 30 && deptId.matches("[0-9]+"))) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "deptId"));
		}

		if (StringUtil.isEmpty(eventType)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "eventType"));
		}

		if (!isValidSwipeEventType(eventType)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "eventType"));
		}
		if (StringUtil.isEmpty(pageSize)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "pageSize"));
		}
		if (!isValidPageSize(pageSize)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "pageSize"));
		}

		// The paging hints are checked only inside this branch, and the else branch rejects an
		// empty page. In practice page is mandatory, and each hint is checked whenever it is
		// present.
		if (!StringUtil.isEmpty(page)){
			if (!isValidPage(page)){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "page"));
			}
			// currentPage不为空时必须为数字
			if (!StringUtils.isEmpty(currentPage) && !Pattern.matches("^[0-9]+$", currentPage)) {
				// The pattern allows digits only, so "12" passes and "-1" or "1e3" fail.
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "currentPage"));
			}
			// splitId不为空时必须为数字
			if (!StringUtils.isEmpty(splitId) && !Pattern.matches("^[0-9]+$", splitId)) {
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "splitId"));
			}
			// splitTime不为空时格式必须满足要求
			if (!StringUtils.isEmpty(splitTime) &&
					!isValidDateTime(splitTime)) {
				// splitTime uses the same strict date-time rule as startTime and endTime, not a
				// numeric timestamp.
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "splitTime"));
			}
		}else{
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "page"));
		}
		// Accepts empty or exactly "0" or "1"; " 1" with a space fails.
		if (!StringUtil.isEmpty(displayServerTimezoneOffset)
				&& ((!"0".equals(displayServerTimezoneOffset)) && (!"1".equals(displayServerTimezoneOffset)))){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "displayServerTimezoneOffset"));
		}

	}

	/**
	 * eventType只能是0到4之间
	 * @param eventType
	 * @return
	 */
	private boolean isValidSwipeEventType(String eventType) {
		if (eventType == null || eventType.isEmpty()) {
			return false;
		}

		try {
			// Only values that parse as int and fall in 0 to 4 pass. "1.0" or text beyond int
			// range throws and returns false, while a leading plus such as "+3" parses as 3 and
			// passes.
			int num = Integer.parseInt(eventType);
			return num >= 0 && num <= 4;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@PostMapping("/swiping-card-report/export")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
    @ExportCheck
    public ResponseInfo<ExportFileVo> exportSwipeRecord(@RequestBody  @Valid SwipingCardExportXo xo) {

		logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		// Read on the request thread and captured for closeOutStreamAndCreateZip inside the task.
		TokenInfo tokenInfo = getCurrentTokenInfo();

		// 将String类型的时间转换为Date对象
		Date startDate = DateUtil .convertString2Date(xo.getStartTime(), DateUtil.DEFAULT_DATE_FORMAT);
		Date endDate = DateUtil.convertString2Date(xo.getEndTime(), DateUtil.DEFAULT_DATE_FORMAT);

		// 计算两个日期的年份差
		int diffYear = endDate.getYear() - startDate.getYear();

		// 计算两个日期的月份差
		int diffMonth = diffYear * 12 + endDate.getMonth() - startDate.getMonth();

		// 判断两个日期之间的月份差是否超过一个月
		if (diffMonth > 1) {
			// This is the same calendar-month rule as the page query, applied before anything is
			// queued, so a rejected range starts no background work.
			return ResponseUtil.build(ReturnCode.ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH);
		}

        ResponseInfo<ExportFileVo> responseInfo = null;
		try {

			String keywordTemp = StringUtil.replaceSpecialFor(xo.getKeyword());
			String personNameTemp = StringUtil.replaceSpecialFor(xo.getPersonName());

			// A 32-character hex id (a UUID without hyphens). It ties the immediate response to
			// every later progress message of this export.
			String session = UUID.randomUUID().toString().replaceAll("-", "");
            Long userIdLong = getCurrentUserId();
            // The user id, start row, row count, address prefix, file name and locale are read
            // here, before submission, and the anonymous Runnable captures them.
            Integer exportStartNoInt = NumberUtils.toInt(xo.getExportStartNo());
			Integer exportNumberInt = NumberUtils.toInt(xo.getExportNumber());
            String serverUrl = getExportAddrPre();
			String fileName = ExportFileUtils.getExportFileNameWithOutExtension("AttendanceSwipingCardReport");
            Locale locale = getLocale();
			// Submission only queues the task. If an earlier swipe export is still running, this
			// one waits its turn, while the response below is returned immediately.
			exportExecutorSwipe.execute(new Runnable() {
				public void run() {
					// showTimezone is true only when the body flag equals TrueFalse.TRUE's string
					// code; null or any other value leaves it false.
					boolean showTimezone = false;
					if(xo.getDisplayServerTimezoneOffset()!=null && TrueFalse.TRUE.getStrCode().equals(xo.getDisplayServerTimezoneOffset())){
						showTimezone = true;
					}

					// Renames the pooled worker thread for each run, so log lines between "start"
					// and "end" can be matched to one export.
					String exportName = "swiping-card-report-export-" + threadAtomicInteger.incrementAndGet();
					Thread.currentThread().setName(exportName);
					logger.info(exportName + " start");
					AttendanceCardLogExportHandler exportHandler = null;
					ExportBean excelBean = null;
					ExportEventNotify notify = new ExportEventNotify();
					// Narrows the request locale to one the export templates support. The same
					// nativeLocale then drives the handler, the query and the row conversion.
					Locale nativeLocale = ExportFileUtils.getSupportTemplateLocal(locale);
                    try {
						exportHandler = new AttendanceCardLogExportHandler(xo.getExportType(), nativeLocale);
						// Opens the output file. A null bean is tolerated: url then becomes just
						// the server prefix, and the loop stops on its first pass.
						excelBean = exportHandler.exportDataInfoExpressStart(fileName, "attendanceCardLog", userIdLong);
            			String url = (excelBean != null) ? excelBean.getUrl() : "";
            			// With any non-null encryption password, ".../report.xlsx" becomes
            			// ".../report.zip", matching the archive created after the loop. The
            			// address prefix from getExportAddrPre is then prepended.
            			url = serverUrl + replaceExportFileType(xo.getEncryptPass(), url);
            			int processRatio = 0;

						// 总页数
						Integer totalPage = AttendanceConstants.EXPORT_MAX_PAGE;
						// 获取余数
						Integer ramainder = AttendanceConstants.EXPORT_PAGESIZE;
						// Without a start row (exportStartNo <= 0), the task plans EXPORT_MAX_PAGE
						// full pages from row 1 and relies on an empty result to stop early. With
						// a start row, exportNumber is split into whole pages plus a remainder.
						// For example, with page size P, exportNumber = 2P + 5 gives totalPage 3
						// and remainder 5, and startNum becomes exportStartNo.
						int startNum = 1;
						// 开始行
						if(exportStartNoInt>0){
							totalPage = exportNumberInt / AttendanceConstants.EXPORT_PAGESIZE;
							ramainder = exportNumberInt % AttendanceConstants.EXPORT_PAGESIZE;
							if(ramainder != 0){
								totalPage=totalPage+1;
							}
							startNum = exportStartNoInt;
                        }

						// Each pass first sends progress 9*i (9, 18, 27, ...) and then fetches.
						// The zero-based offset is (startNum - 1) + (i - 1)*P, so start row 11
						// reads from offset 10, then 10 + P, and so on.
						for (int i = 1; i < totalPage + 1; i++) {
							processRatio = 9 * i;
							notify.notifyExportInfo(new ExportMsgVo(session, url, String.valueOf(processRatio)),
									MessageTypeEnum.EXPORT_ATTENDANCE_CRAD_RECORDS.getType(), userIdLong);
							// 开始索引
							Integer start = (startNum - 1) + (i - 1) * AttendanceConstants.EXPORT_PAGESIZE;
							// 如果到了最后一页，则需要给条数赋值为Remainder，即余数
							Integer realEnd;
							// The last planned page fetches only the remainder when it is
							// non-zero. When exportNumber is an exact multiple of P, the remainder
							// is 0 and the last page fetches a full P. Without a start row, the
							// remainder keeps its initial value EXPORT_PAGESIZE.
							if (i == totalPage && ramainder > 0){
								realEnd = ramainder;
							} else {
								realEnd = AttendanceConstants.EXPORT_PAGESIZE;
							}
							// The query gets the cleaned keyword and name, the offset and row
							// count computed above, and the captured user id.
							List<AttendanceSwipeRecordBean> list = attendanceSwipeRecordService.getAttendanceSwipeRecordsPage(null, xo.getStartTime(),
									xo.getEndTime(), xo.getDeptId(), keywordTemp, xo.getPersonId(),
									personNameTemp, xo.getEventType(), nativeLocale, start, realEnd, userIdLong);
							// list为空或者excelBean为空时结束循环
							if (CollectionUtils.isEmpty(list) || null == excelBean){
								// An empty page ends the export early, which is the normal stop
								// for the no-start-row plan. A null excelBean stops the loop
								// before anything is written.
								break;
							}
							// Rows are converted page by page. addDataToFile returns the bean to
							// use next, so the reassignment keeps later pages writing to the
							// current file state.
							List<AttendanceSwipeVo> logVos = convertAttendanceCardLogs(list, nativeLocale, showTimezone);
							excelBean = exportHandler.addDataToFile(excelBean, logVos);
						}

						// close流并且压缩后给前端返回结束信息
						if (excelBean != null && exportHandler != null) {
							// Closing and zipping happen once, after the loop, using the body's
							// encryption password and the captured token.
							exportHandler.closeOutStreamAndCreateZip(excelBean, fileName, xo.getEncryptPass(), tokenInfo);
						}
						// The completion message carries success as excelBean != null. It is sent
						// only while the last progress value is below 100: a run whose last
						// started page is the 11th has 9*11 = 99 and sends it, while a run that
						// starts a 12th page has 108 and does not.
						if(processRatio < 100){
							notify.notifyExportInfo(new ExportMsgVo(session, url, (excelBean != null)),
									MessageTypeEnum.EXPORT_ATTENDANCE_CRAD_RECORDS.getType(), userIdLong);
						}
					} catch (Exception e) {
						// Any exception inside the task sends a failure message with a null url
						// and records a FAIL operation-log entry. It is not rethrown, because the
						// HTTP response has already gone out.
						logger.error("AttendanceReportController exportSwipeRecord Exception", e);
						notify.notifyExportInfo(new ExportMsgVo(session, null, false),
								MessageTypeEnum.EXPORT_ATTENDANCE_CRAD_RECORDS.getType(), userIdLong);
						LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,nativeLocale,
								OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.card.swiping.report.title",getLocale())});
					}finally {
						// The file stream is closed again whether or not the export succeeded.
						// Errors from this close are logged and swallowed, so they cannot change
						// the result already reported.
						try {
							if(excelBean != null) {
								excelBean.getFileOutputStream().close();
							}
						}catch (Exception e){
							logger.error("AttendanceReportController exportSwipeRecord Exception", e);
						}
					}
					logger.info(exportName + " end");
				}
			});

			// The immediate response holds only the session and an empty URL. A success result
			// here means the task was queued, not that the file is ready.
			ExportFileVo exportFileVo = new ExportFileVo();
			exportFileVo.setSession(session);
			exportFileVo.setFileUrl("");
			responseInfo = ResponseUtil.build(exportFileVo);
		} catch (Exception e) {
			logger.error("AttendanceReportController exportSwipeRecord Exception", e);
			LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
					OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.card.swiping.report.title",getLocale())});
			throw e;
		}
        // The SUCCESS operation-log entry is written at submission time. If the worker fails
        // later, a separate FAIL entry is added for the same export.
        if(responseInfo.getCode() == ReturnCode.Success.getCode()){
            LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
                    OperateResultEnum.SUCCESS,new String[]{ResourceBundleUtil.get("log.content.card.swiping.report.title",getLocale())});
        }
        logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
        return responseInfo;
    }

    /**
     * Builds one AttendanceSwipeVo per bean, in input order, and returns an empty list for null or
     * empty input. It also sets showTimezone on each input bean, so the caller's beans are
     * modified.
     */
    private List<AttendanceSwipeVo> convertAttendanceCardLogs(List<AttendanceSwipeRecordBean> list, Locale locale, boolean showTimezone) {
        List<AttendanceSwipeVo> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(list)) {
            return result;
        }
        AttendanceSwipeVo logVO = null;
        for (AttendanceSwipeRecordBean attendanceSwipeRecordBean : list) {
            logVO = new AttendanceSwipeVo();
            attendanceSwipeRecordBean.setShowTimezone(showTimezone);
            logVO.convertObjToVO(attendanceSwipeRecordBean, locale);
            result.add(logVO);
        }
        return result;
    }

	/**
	 * Pages daily attendance records. It fetches pageSize*6+1 rows starting at (page-1)*pageSize
	 * and passes the hidden eventType filter straight through. It then trims to pageSize and
	 * converts each bean to AttendanceRecordInfoVo using the request locale and the optional
	 * timeFormat. Unlike getSwipeRecord, this method does no role-based department narrowing
	 * itself; it hands the current user id to the service instead.
	 */
	@GetMapping("/record-info-report/page")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
	@ApiLog
	@PublicOpenApi(sort = 2)
	@Operation(summary = "openApi.protocol.attendance.getAttendanceRecord", description = "openApi.protocol.attendance.getAttendanceRecord.desc = 分页查询考勤报表",
			parameters = {
					@Parameter(name = "startTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAttendanceRecord.startTime=开始时间", example = "2024-07-07 00:00:00"),
					@Parameter(name = "endTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAttendanceRecord.endTime=结束时间", example = "2024-07-09 23:59:59"),
					@Parameter(name = "personId", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getAttendanceRecord.personId=人员ID关键字，精确匹配", example = "\"\""),
					@Parameter(name = "personName", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getAttendanceRecord.personName=名字关键字，模糊匹配", example = "\"\""),
					@Parameter(name = "deptId", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAttendanceRecord.deptId=部门ID，即主人员组", example = "001001"),
					@Parameter(name = "page", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getAttendanceRecord.page=页码", example = "1"),
					@Parameter(name = "pageSize", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAttendanceRecord.pageSize=每页显示条数", example = "20"),
					@Parameter(name = "timeFormat", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getAttendanceRecord.pageSize=外出时长、工作时长、加班时长的时间格式，0表示小时加分钟，1表示分钟，默认0", example = "0"),
			}
	)
    public ResponseInfo<NewPageVO<AttendanceRecordInfoVo>> getAttendanceRecord(@RequestParam("startTime")String startTime,
																			   @RequestParam("endTime")String endTime,
																			   @RequestParam(value = "keyword", required = false) @Schema(hidden = true) String keyword,
																			   @RequestParam(value = "personId", required = false) String personId,
																			   @RequestParam(value = "personName", required = false) String personName,
																			   @RequestParam("deptId")String deptId,
																			   @RequestParam(value = "eventType", required = false) @Schema(hidden = true) String eventType,
																			   @RequestParam(value = "pageNo", required = false) @Schema(hidden = true) String pageNo,
																			   @RequestParam("page")String page,
																			   @RequestParam("pageSize")String pageSize,
																			   @RequestParam(value = "timeFormat", required = false)String timeFormat){

		// The validator accepts an absent eventType, "-1", or a comma-separated list of codes from
		// 0 to 7. Anything else throws before the dates are parsed.
		checkAttendanceRecordParam(startTime,endTime,keyword,personId,personName,deptId,eventType,pageNo,page,pageSize, timeFormat);

		// 将String类型的时间转换为Date对象
		Date startDate = DateUtil .convertString2Date(startTime, DateUtil.DEFAULT_DATE_FORMAT);
		Date endDate = DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_FORMAT);

		// 计算两个日期的年份差
		int diffYear = endDate.getYear() - startDate.getYear();

		// 计算两个日期的月份差
		int diffMonth = diffYear * 12 + endDate.getMonth() - startDate.getMonth();

		// 判断两个日期之间的月份差是否超过一个月
		if (diffMonth > 1) {
			// This is the same calendar-month rule as getSwipeRecord; for example, 2024-06-15 to
			// 2024-07-14 gives 1 and passes.
			return ResponseUtil.build(ReturnCode.ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH);
		}

		// 对查询条件的特殊字符进行过滤
		keyword = StringUtil.replaceSpecialFor(keyword);
		personName = StringUtil.replaceSpecialFor(personName);

        logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		// The locale fallback matches getSwipeRecord: null becomes English, and an empty language
		// becomes Locale.CHINA.
		Locale locale = request.getLocale();
		if (locale == null){
			locale = Locale.ENGLISH;
		}
		if(StringUtil.isEmpty(locale.getLanguage())){
			locale = Locale.CHINA;
		}

		// Here pageValue also drives the offset. For example, page 3 with pageSize 20 gives offset
		// 40 and a limit of 121 from getNewPageSize.
		int pageValue = Math.max(NumberUtils.toInt(pageNo), NumberUtils.toInt(page));

		// The overtime-type argument is null for this report, and eventType may be null because it
		// is optional.
		List<AttendanceRecordInfoBean> list = attendanceRecordInfoService.getAttendanceRecordInfosPage(startTime, endTime, deptId, keyword, personId,
																								 personName, eventType, locale,
																								(pageValue-1)*Integer.parseInt(pageSize),
																								 getNewPageSize(pageSize), null, getCurrentUserId());

		// This is the negated size taken before trimming, so 121 fetched rows give -121. The value
		// reflects the enlarged fetch, not the rows shown on the page.
		Integer totalCount = -list.size();
		// 只保留pageSize条数据
		list = getNewDataList(list, pageSize);

		Page<AttendanceRecordInfoBean> pageData = new Page<>(pageValue, Integer.parseInt(pageSize) , totalCount, list, 1);
		// timeFormat ("0", "1" or null) is stored on each bean for the VO conversion that follows.
		for(AttendanceRecordInfoBean bean : list){
			bean.setLocale(locale);
			bean.setTimeFormat(timeFormat);
		}

		NewPageVO<AttendanceRecordInfoVo> pageVo = PageVOUtils.convertPageToPageVOWithoutNextPage(pageData, AttendanceRecordInfoVo.class);

		return ResponseUtil.build(pageVo);
	}

	/**
	 * Shares its date, person, department and paging rules with checkSwipeRecoedParam. It differs
	 * in that eventType is optional and may list several codes, and in that timeFormat is checked
	 * in place of the paging hints.
	 */
	private void checkAttendanceRecordParam(String startTime,String endTime,String keyword,String personId,String personName,String deptId,String eventType,String pageNo,String page,String pageSize,String timeFormat){
		if (StringUtil.isEmpty(startTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "startTime"));
		}

		if (!isValidDateTime(startTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "startTime"));
		}

		if (StringUtil.isEmpty(endTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "endTime"));
		}

		if (!isValidDateTime(endTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "endTime"));
		}

		if (!StringUtil.isEmpty(personId) && (personId.length()>64)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personId"));
		}
		if (!StringUtil.isEmpty(personName) && (personName.length()>255)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personName"));
		}

		if (StringUtil.isEmpty(deptId)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "deptId"));
		}
		if (!(deptId.length() % 3 == 0 && deptId.length() <= 30 && deptId.matches("[0-9]+"))) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "deptId"));
		}
		// For example, "1,3,5" passes and "8" fails. "1,,2" fails because split yields an empty
		// middle item, while "1,2," passes because split drops trailing empty items.
		if (!StringUtil.isEmpty(eventType) && !"-1".equals(eventType)){
			String[] strings = eventType.split(",");
			for (String string : strings){
				if (!isValidAbnormlEventType(string)){
					throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "eventType"));
				}
			}
		}
		if (StringUtil.isEmpty(pageSize)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "pageSize"));
		}
		if (!isValidPageSize(pageSize)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "pageSize"));
		}

		if (!StringUtil.isEmpty(page)){
			if (!isValidPage(page)){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "page"));
			}
			// timeFormat is checked only inside the page branch. Because an empty page is
			// rejected, the check still applies to every accepted request.
			if (!StringUtil.isEmpty(timeFormat) && ((!"0".equals(timeFormat)) && (!"1".equals(timeFormat)))){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "timeFormat"));
			}
		}else{
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "page"));
		}
	}
	/**
	 * Accepts one item that parses as int in 0 to 7 inclusive. It is applied to each
	 * comma-separated item of the attendance and abnormal event filters; "-1" is handled before
	 * this is called.
	 */
	private boolean isValidAbnormlEventType(String eventType) {
		if (eventType == null || eventType.isEmpty()) {
			return false;
		}

		try {
			int num = Integer.parseInt(eventType);
			return num >= 0 && num <= 7;
		} catch (NumberFormatException e) {
			return false;
		}
	}

    /**
     * Starts an attendance-record export with the same queue-and-notify pattern as
     * exportSwipeRecord. Here messages use type EXPORT_ATTENDANCE_INFOS, rows come from
     * getAttendanceRecordInfosPage without an event filter, and each row carries the body's
     * timeFormat before conversion.
     */
    @PostMapping("/record-info-report/export")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
    @ExportCheck
    public ResponseInfo<ExportFileVo> exportInfoRecord(@RequestBody  @Valid AttendanceExportXo xo) {

		logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		TokenInfo tokenInfo = getCurrentTokenInfo();

		// 将String类型的时间转换为Date对象
		Date startDate = DateUtil .convertString2Date(xo.getStartTime(), DateUtil.DEFAULT_DATE_FORMAT);
		Date endDate = DateUtil.convertString2Date(xo.getEndTime(), DateUtil.DEFAULT_DATE_FORMAT);

		// 计算两个日期的年份差
		int diffYear = endDate.getYear() - startDate.getYear();

		// 计算两个日期的月份差
		int diffMonth = diffYear * 12 + endDate.getMonth() - startDate.getMonth();

		// 判断两个日期之间的月份差是否超过一个月
		if (diffMonth > 1) {
			// The range check runs before the try block, so a rejected range logs no FAIL entry
			// and starts no task.
			return ResponseUtil.build(ReturnCode.ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH);
		}

        ResponseInfo<ExportFileVo> responseInfo = null;
		try {
			String keywordTemp = StringUtil.replaceSpecialFor(xo.getKeyword());
			String personNameTemp = StringUtil.replaceSpecialFor(xo.getPersonName());

            Integer exportStartNoInt = NumberUtils.toInt(xo.getExportStartNo());
            Integer exportNumberInt = NumberUtils.toInt(xo.getExportNumber());
            String session = UUID.randomUUID().toString().replaceAll("-", "");
            Long userIdLong = getCurrentUserId();
            // Unlike exportSwipeRecord, the template locale is narrowed on the request thread
            // before submission.
            Locale nativeLocale = ExportFileUtils.getSupportTemplateLocal(getLocale());
            String serverUrl = getExportAddrPre();
			String fileName = ExportFileUtils.getExportFileNameWithOutExtension("AttendanceRecordInfoReport");
			exportExecutorInfo.execute(new Runnable() {
				public void run() {
					String exportThreadName = "record-info-report-export-" + threadAtomicInteger.incrementAndGet();
					Thread.currentThread().setName(exportThreadName);
					logger.info(exportThreadName + " start");
					AttendanceInfoLogExportHandler exportHandler = null;
					ExportBean excelBean = null;
					ExportEventNotify notify = new ExportEventNotify();
                    try {
						exportHandler = new AttendanceInfoLogExportHandler(xo.getExportType(), nativeLocale);
						// The template name "attendanceInfoLog" selects the handler's layout; a
						// null result makes the loop stop on its first pass.
						excelBean = exportHandler.exportDataInfoExpressStart(fileName, "attendanceInfoLog", userIdLong);
            			String url = (excelBean != null) ? excelBean.getUrl() : "";
            			url = serverUrl + replaceExportFileType(xo.getEncryptPass(), url);
            			int processRatio = 0;

						// 总页数
						Integer totalPage = AttendanceConstants.EXPORT_MAX_PAGE;
						// 获取余数
						Integer ramainder = AttendanceConstants.EXPORT_PAGESIZE;
						int startNum = 1;
						// 开始行
						if(exportStartNoInt>0){
							totalPage = exportNumberInt / AttendanceConstants.EXPORT_PAGESIZE;
							ramainder = exportNumberInt % AttendanceConstants.EXPORT_PAGESIZE;
							if(ramainder != 0){
								totalPage=totalPage+1;
							}
							startNum = exportStartNoInt;
                        }

						for (int i = 1; i < totalPage + 1; i++) {
							processRatio = 9 * i;
							notify.notifyExportInfo(new ExportMsgVo(session, url, String.valueOf(processRatio)),
									MessageTypeEnum.EXPORT_ATTENDANCE_INFOS.getType(), userIdLong);
							// 开始索引
							Integer start = (startNum - 1) + (i - 1) * AttendanceConstants.EXPORT_PAGESIZE;
							// 如果到了最后一页，则需要给条数赋值为Remainder，即余数
							Integer realEnd;
							if (i == totalPage && ramainder > 0){
								realEnd = ramainder;
							} else {
								realEnd = AttendanceConstants.EXPORT_PAGESIZE;
							}
							// The event filter is null, so every record in range is exported. The
							// overtime-type argument is null as well.
							List<AttendanceRecordInfoBean> list = attendanceRecordInfoService.getAttendanceRecordInfosPage(xo.getStartTime(),
									xo.getEndTime(), xo.getDeptId(), keywordTemp, xo.getPersonId(), personNameTemp, null,
									nativeLocale, start, realEnd, null, userIdLong);
							// list为空或者excelBean为空时结束循环
							if (CollectionUtils.isEmpty(list) || null == excelBean){
								break;
							};

							//赋值时间的格式
							list.forEach(bean -> bean.setTimeFormat(xo.getTimeFormat()));

							List<AttendanceStatisticsVo> logVos = convertAttendanceInfoLogs(list, nativeLocale);
							excelBean = exportHandler.addDataToFile(excelBean, logVos);
						}
						// close流并且压缩后给前端返回结束信息
						if (excelBean != null && exportHandler != null) {
							// Closing and zipping happen once, after the loop, using the body's
							// encryption password and the captured token.
							exportHandler.closeOutStreamAndCreateZip(excelBean, fileName, xo.getEncryptPass(), tokenInfo);
						}
						if(processRatio < 100){
							notify.notifyExportInfo(new ExportMsgVo(session, url, (excelBean != null)),
									MessageTypeEnum.EXPORT_ATTENDANCE_INFOS.getType(), userIdLong);
						}
					} catch (Exception e) {
						// The failure notice is sent before logging. The operation-log entry uses
						// getLocale() on the worker thread, not nativeLocale.
						notify.notifyExportInfo(new ExportMsgVo(session, null, false),
								MessageTypeEnum.EXPORT_ATTENDANCE_INFOS.getType(), userIdLong);
						logger.error("AttendanceReportController exportInfoRecord Exception", e);
						LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
								OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.attendance.report.title",getLocale())});
					}finally {
						try {
							// The stream is closed again in finally, whether the export succeeded
							// or not, and any error from that close is logged only.
							if(excelBean != null) {
								excelBean.getFileOutputStream().close();
							}
						}catch (Exception e){
							logger.error("AttendanceReportController exportInfoRecord Exception", e);
						}
					}
					logger.info(exportThreadName + " end");
				}
			});

			ExportFileVo exportFileVo = new ExportFileVo();
			exportFileVo.setSession(session);
			exportFileVo.setFileUrl("");
			// The response returns right after queuing, with the session and an empty fileUrl.
			responseInfo = ResponseUtil.build(exportFileVo);
		} catch (Exception e) {
			logger.error("AttendanceReportController exportInfoRecord Exception", e);
			LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
					OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.attendance.report.title",getLocale())});
			throw e;
		}
        // The SUCCESS entry is logged at submission time, before the worker has produced anything.
        if(responseInfo.getCode() == ReturnCode.Success.getCode()){
            LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
                    OperateResultEnum.SUCCESS,new String[]{ResourceBundleUtil.get("log.content.attendance.report.title",getLocale())});
        }
        logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
        return responseInfo;
    }

    /**
     * Pages abnormal attendance records with the same fetch-and-trim scheme as
     * getAttendanceRecord. Here eventType is required, may list several comma-separated codes, and
     * the all-events code is expanded to every abnormal code before querying. Results convert to
     * AttendanceStatisticsVo, and no time format is applied.
     */
    @GetMapping("/abnormal-report/page")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
	@ApiLog
	@PublicOpenApi(sort = 3)
	@Operation(summary = "openApi.protocol.attendance.getAbnormalRecord", description = "openApi.protocol.attendance.getAbnormalRecord.desc = 分页查询异常记录",
			parameters = {
					@Parameter(name = "startTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAbnormalRecord.startTime=开始时间", example = "2024-07-07 00:00:00"),
					@Parameter(name = "endTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAbnormalRecord.endTime=结束时间", example = "2024-07-09 23:59:59"),
					@Parameter(name = "personId", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getAbnormalRecord.personId=人员ID关键字，精确匹配", example = "\"\""),
					@Parameter(name = "personName", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getAbnormalRecord.personName=名字关键字，模糊匹配", example = "\"\""),
					@Parameter(name = "deptId", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAbnormalRecord.deptId=部门ID，即主人员组", example = "001001"),
					@Parameter(name = "eventType", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAbnormalRecord.eventType=考勤事件, 0 全部 1：迟到 2：早退 3：旷工 4：迟到且早退 5：忘记打卡 6：迟到且忘记打卡 7：忘记打卡且早退", example = "0"),
					@Parameter(name = "page", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getAbnormalRecord.page=页码", example = "1"),
					@Parameter(name = "pageSize", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getAbnormalRecord.pageSize=每页显示条数", example = "20"),
			}
	)
    public ResponseInfo<NewPageVO<AttendanceStatisticsVo>> getAbnormalRecord(@RequestParam("startTime")String startTime,
															 @RequestParam("endTime")String endTime,
															 @RequestParam(value = "keyword", required = false) @Schema(hidden = true) String keyword,
															 @RequestParam(value = "personId", required = false) String personId,
															 @RequestParam(value = "personName", required = false) String personName,
															 @RequestParam("deptId")String deptId,
															 @RequestParam("eventType")String eventType,
															 @RequestParam(value = "pageNo", required = false) @Schema(hidden = true) String pageNo,
															 @RequestParam("page")String page,
															 @RequestParam("pageSize")String pageSize){

		// The abnormal validator requires eventType but lets "-1" through without checking its
		// items.
		checkAbnormalRecordParam(startTime,endTime,keyword,personId,personName,deptId,eventType,pageNo,page,pageSize);

		// 将String类型的时间转换为Date对象
		Date startDate = DateUtil .convertString2Date(startTime, DateUtil.DEFAULT_DATE_FORMAT);
		Date endDate = DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_FORMAT);

		// 计算两个日期的年份差
		int diffYear = endDate.getYear() - startDate.getYear();

		// 计算两个日期的月份差
		int diffMonth = diffYear * 12 + endDate.getMonth() - startDate.getMonth();

		// 判断两个日期之间的月份差是否超过一个月
		if (diffMonth > 1) {
			return ResponseUtil.build(ReturnCode.ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH);
		}

		// 对查询条件的特殊字符进行过滤
		keyword = StringUtil.replaceSpecialFor(keyword);
		personName = StringUtil.replaceSpecialFor(personName);

        logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		Locale locale = request.getLocale();
		if (locale == null){
			locale = Locale.ENGLISH;
		}
		if(StringUtil.isEmpty(locale.getLanguage())){
			locale = Locale.CHINA;
		}

		// When eventType equals TrueFalse.FALSE's string code, it is replaced by all seven
		// abnormal codes "1,2,3,4,5,6,7". Other values pass through unchanged, including "-1".
		eventType = TrueFalse.FALSE.getStrCode().equals(eventType) ? "1,2,3,4,5,6,7" : eventType;

		int pageValue = Math.max(NumberUtils.toInt(pageNo), NumberUtils.toInt(page));

		// The offset and limit follow the same scheme as getAttendanceRecord; for example, page 2
		// with pageSize 50 gives offset 50 and limit 301.
		List<AttendanceRecordInfoBean> list = attendanceRecordInfoService.getAttendanceRecordInfosPage(startTime, endTime, deptId, keyword,
																		personId, personName, eventType, locale,
																		(pageValue-1)*Integer.parseInt(pageSize),
																		getNewPageSize(pageSize), null, getCurrentUserId());

		// This is the negated size taken before trimming, the same derivation as in
		// getAttendanceRecord.
		Integer totalCount = -list.size();
		// 只保留pageSize条数据
		list = getNewDataList(list, pageSize);

		Page<AttendanceRecordInfoBean> pageData = new Page<>(pageValue, Integer.parseInt(pageSize) , totalCount, list, 1);
		// Only the locale is set here; abnormal rows take no time format.
		for(AttendanceRecordInfoBean bean : list){
			bean.setLocale(locale);
		}
		
		NewPageVO<AttendanceStatisticsVo> pageVo = PageVOUtils.convertPageToPageVOWithoutNextPage(pageData, AttendanceStatisticsVo.class);

		return ResponseUtil.build(pageVo);
	}
	/**
	 * Creates a new SimpleDateFormat on each call, because that class is not thread-safe and this
	 * method is public and static. Non-lenient parsing makes "2024-02-30 10:00:00" and "2024-07-07
	 * 25:00:00" fail instead of rolling over. Null returns false, and an empty string fails
	 * parsing.
	 */
	public static boolean isValidDateTime(String dateTimeStr) {
		// 判断String字符串是否是一个日期时间格式（格式是yyyy-MM-dd HH:mm:ss），不满足返回false
		if(dateTimeStr == null){
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setLenient(false);
		try {
			sdf.parse(dateTimeStr);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Shares the date, person, department and paging rules with the other validators. Here
	 * eventType is mandatory, "-1" skips the item check, and there is no timeFormat or paging-hint
	 * check.
	 */
	private void checkAbnormalRecordParam(String startTime,String endTime,String keyword,String personId,String personName,String deptId,String eventType,String pageNo,String page,String pageSize){
		if (StringUtil.isEmpty(startTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "startTime"));
		}

		if (!isValidDateTime(startTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "startTime"));
		}

		if (StringUtil.isEmpty(endTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "endTime"));
		}

		if (!isValidDateTime(endTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "endTime"));
		}

		if (!StringUtil.isEmpty(personId) && (personId.length()>64)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personId"));
		}
		if (!StringUtil.isEmpty(personName) && (personName.length()>255)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personName"));
		}

		if (StringUtil.isEmpty(deptId)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "deptId"));
		}
		if (!(deptId.length() % 3 == 0 && deptId.length() <= 30 && deptId.matches("[0-9]+"))) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "deptId"));
		}

		if (StringUtil.isEmpty(eventType)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "eventType"));
		}
		// Every comma-separated item must be 0 to 7. For example, "2,5" passes, "0,8" fails on 8,
		// and "1,,2" fails on the empty middle item.
		if (!"-1".equals(eventType)){
			String[] strings = eventType.split(",");
			for (String string : strings){
				if (!isValidAbnormlEventType(string)){
					throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "eventType"));
				}
			}
		}
		if (StringUtil.isEmpty(pageSize)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "pageSize"));
		}
		if (!isValidPageSize(pageSize)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "pageSize"));
		}

		if (!StringUtil.isEmpty(page)){
			if (!isValidPage(page)){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "page"));
			}
		}else{
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "page"));
		}
	}
    /**
     * Starts an abnormal-record export with the same queue-and-notify pattern as
     * exportSwipeRecord. Messages use type EXPORT_ATTENDANCE_ABNORMAL_RECORDS, and the body's
     * event codes are passed as the filter.
     */
    @PostMapping("/abnormal-report/export")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
    @ExportCheck
    public ResponseInfo<ExportFileVo> exportAbnormalRecord(@RequestBody  @Valid AbnormalExportXo xo) {

		logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		TokenInfo tokenInfo = getCurrentTokenInfo();

		// 将String类型的时间转换为Date对象
		Date startDate = DateUtil .convertString2Date(xo.getStartTime(), DateUtil.DEFAULT_DATE_FORMAT);
		Date endDate = DateUtil.convertString2Date(xo.getEndTime(), DateUtil.DEFAULT_DATE_FORMAT);

		// 计算两个日期的年份差
		int diffYear = endDate.getYear() - startDate.getYear();

		// 计算两个日期的月份差
		int diffMonth = diffYear * 12 + endDate.getMonth() - startDate.getMonth();

		// 判断两个日期之间的月份差是否超过一个月
		if (diffMonth > 1) {
			// The range check runs before the try block, so a rejected range starts no task and
			// logs no FAIL entry.
			return ResponseUtil.build(ReturnCode.ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH);
		}

        ResponseInfo<ExportFileVo> responseInfo = null;
		try {
			String keywordTemp = StringUtil.replaceSpecialFor(xo.getKeyword());
			String personNameTemp = StringUtil.replaceSpecialFor(xo.getPersonName());

            Integer exportStartNoInt = NumberUtils.toInt(xo.getExportStartNo());
            Integer exportNumberInt = NumberUtils.toInt(xo.getExportNumber());
            String session = UUID.randomUUID().toString().replaceAll("-", "");
            Long userIdLong = getCurrentUserId();
            // The locale is narrowed on the request thread and captured, as in exportInfoRecord.
            Locale nativeLocale = ExportFileUtils.getSupportTemplateLocal(getLocale());
            String serverUrl = getExportAddrPre();
			String fileName = ExportFileUtils.getExportFileNameWithOutExtension("AttendanceAbnormalReport");
			exportExecutorAbnormal.execute(new Runnable() {
				public void run() {
					String exportThreadName = "abnormal-report-export-" + threadAtomicInteger.incrementAndGet();
					Thread.currentThread().setName(exportThreadName);
					logger.info(exportThreadName + " start");
					AttendanceAbnormalLogExportHandler exportHandler = null;
					ExportBean excelBean = null;
					ExportEventNotify notify = new ExportEventNotify();
                    try {
						String type;
						// The export expands the literal "0" to all seven codes, whereas
						// getAbnormalRecord compares against TrueFalse.FALSE's code. Any other
						// value is passed as given.
						if("0".equals(xo.getEventType())) {
							type = "1,2,3,4,5,6,7";
						}else {
							type = xo.getEventType();
						}
						exportHandler = new AttendanceAbnormalLogExportHandler(xo.getExportType(), nativeLocale);
						// The template name "attendanceAbnormalLog" selects the handler's layout;
						// a null result stops the loop on its first pass.
						excelBean = exportHandler.exportDataInfoExpressStart(fileName, "attendanceAbnormalLog", userIdLong);
            			String url = (excelBean != null) ? excelBean.getUrl() : "";
            			url = serverUrl + replaceExportFileType(xo.getEncryptPass(), url);
            			int processRatio = 0;

						// 总页数
						Integer totalPage = AttendanceConstants.EXPORT_MAX_PAGE;
						// 获取余数
						Integer ramainder = AttendanceConstants.EXPORT_PAGESIZE;
						int startNum = 1;
						// 开始行
						if(exportStartNoInt>0){
							totalPage = exportNumberInt / AttendanceConstants.EXPORT_PAGESIZE;
							ramainder = exportNumberInt % AttendanceConstants.EXPORT_PAGESIZE;
							if(ramainder != 0){
								totalPage=totalPage+1;
							}
							startNum = exportStartNoInt;
                        }

						for (int i = 1; i < totalPage + 1; i++) {
							processRatio = 9 * i;
							notify.notifyExportInfo(new ExportMsgVo(session, url, String.valueOf(processRatio)),
									MessageTypeEnum.EXPORT_ATTENDANCE_ABNORMAL_RECORDS.getType(), userIdLong);
							// 开始索引
							Integer start = (startNum - 1) + (i - 1) * AttendanceConstants.EXPORT_PAGESIZE;
							// 如果到了最后一页，则需要给条数赋值为Remainder，即余数
							Integer realEnd;
							if (i == totalPage && ramainder > 0){
								realEnd = ramainder;
							} else {
								realEnd = AttendanceConstants.EXPORT_PAGESIZE;
							}
							// The expanded type string goes to the same service the page endpoint
							// uses, with the overtime-type argument left null.
							List<AttendanceRecordInfoBean> list = attendanceRecordInfoService.getAttendanceRecordInfosPage(xo.getStartTime(), xo.getEndTime(),
									xo.getDeptId(), keywordTemp, xo.getPersonId(), personNameTemp, type,
									nativeLocale, start, realEnd, null, userIdLong);
							// list为空或者excelBean为空时结束循环
							if (CollectionUtils.isEmpty(list) || null == excelBean){
								break;
							};
							// Rows are converted with the same helper the attendance and overtime
							// exports use, so the three share one row shape.
							List<AttendanceStatisticsVo> logVos = convertAttendanceInfoLogs(list, nativeLocale);
							excelBean = exportHandler.addDataToFile(excelBean, logVos);
						}
						// close流并且压缩后给前端返回结束信息
						if (excelBean != null && exportHandler != null) {
							// Closing and zipping happen once, after the loop.
							exportHandler.closeOutStreamAndCreateZip(excelBean, fileName, xo.getEncryptPass(), tokenInfo);
						}
						if(processRatio < 100){
							notify.notifyExportInfo(new ExportMsgVo(session, url, (excelBean != null)),
									MessageTypeEnum.EXPORT_ATTENDANCE_ABNORMAL_RECORDS.getType(), userIdLong);
						}
					} catch (Exception e) {
						// The failure path sends a notice with a null url and success false, then
						// records a FAIL entry; the exception is not rethrown.
						notify.notifyExportInfo(new ExportMsgVo(session, null, false),
								MessageTypeEnum.EXPORT_ATTENDANCE_ABNORMAL_RECORDS.getType(), userIdLong);
						logger.error("AttendanceReportController exportAbnormalRecord Exception", e);
						LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
								OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.abnormal.record.title",getLocale())});
					}finally {
						try {
							// The stream is closed again in finally on both success and failure.
							if(excelBean != null) {
								excelBean.getFileOutputStream().close();
							}
						}catch (Exception e){
							logger.error("AttendanceReportController exportAbnormalRecord Exception", e);
						}
					}
					logger.info(exportThreadName + " end");
				}
			});

			ExportFileVo exportFileVo = new ExportFileVo();
			exportFileVo.setSession(session);
			exportFileVo.setFileUrl("");
			// The response returns the session with an empty fileUrl as soon as the task is
			// queued.
			responseInfo = ResponseUtil.build(exportFileVo);
		} catch (Exception e) {
			logger.error("AttendanceReportController exportAbnormalRecord Exception", e);
			LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
					OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.abnormal.record.title",getLocale())});
			throw e;
		}
        // SUCCESS is logged at queuing time, and a later worker failure adds its own FAIL entry.
        if(responseInfo.getCode() == ReturnCode.Success.getCode()){
            LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
                    OperateResultEnum.SUCCESS,new String[]{ResourceBundleUtil.get("log.content.abnormal.record.title",getLocale())});
        }
        logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
        return responseInfo;
    }

    /**
     * Looks up the hour and minute labels once per call and passes them to every row conversion.
     * It is shared by the attendance, abnormal and overtime exports, and null or empty input
     * returns an empty list.
     */
    private List<AttendanceStatisticsVo> convertAttendanceInfoLogs(List<AttendanceRecordInfoBean> list, Locale locale) {
        List<AttendanceStatisticsVo> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(list)) {
            return result;
        }
        String hourString = AttendanceConstants.getWorkHourMinuteI18n(locale, "attendance.page.report.workHour");
		String minuteString = AttendanceConstants.getWorkHourMinuteI18n(locale, "attendance.page.report.workMinute");
        for (AttendanceRecordInfoBean attendanceRecordInfoBean : list) {
            AttendanceStatisticsVo logVO = new AttendanceStatisticsVo();
            logVO.convertObjToVO(attendanceRecordInfoBean, locale, hourString, minuteString);
            result.add(logVO);
        }
        return result;
    }

    /**
     * Pages person pictures for a comma-separated id list. It returns Param_Error as a response,
     * not as an exception, when personIds is empty. The default page is 1 and the default size is
     * 32, and neither value is range-checked here.
     */
    @GetMapping("/personList/pic")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
	public ResponseInfo<PageVO<PicPageVo>> getPic(@RequestParam("personIds")String personIds,
												   @RequestParam("pageNo")String pageNo,
												   @RequestParam("pageSize")String pageSize){
		logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		ResponseInfo<PageVO<PicPageVo>> responseInfo = null;
		if (StringUtils.isEmpty(personIds)){
			responseInfo = ResponseUtil.build(ReturnCode.Param_Error);
			logger.info(String.format("%s:%s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		int size = 1;
		int pageSizeInt = 32;
		// A whitespace-only pageNo or pageSize keeps its default, because isNotBlank rejects it.
		if (StringUtils.isNotEmpty(pageNo) && StringUtils.isNotBlank(pageNo)){
			size = NumberUtils.toInt(pageNo);
		}
		if (StringUtils.isNotEmpty(pageSize) && StringUtils.isNotBlank(pageSize)){
			pageSizeInt = NumberUtils.toInt(pageSize);
		}
		// "a,b" gives [a, b]. An input made only of commas splits to an empty array, and in that
		// case no ids filter is added to the request.
		List<String> personIdList = Arrays.asList(personIds.split(","));

		Map<String, Object> filters = new HashMap<>();
		if(!CollectionUtils.isEmpty(personIdList)) {
			filters.put("ids", personIdList);
		}
		// The request carries the page number, size and optional ids filter; getPicPage returns
		// the Page that is converted to PicPageVo below.
		PageRequest pageRequest = new PageRequest(size, pageSizeInt, filters);
		Page<Person> page = personService.getPicPage(pageRequest);

		PageVO<PicPageVo> pageVO = PageVOUtils.convertPageToPageVO(page,PicPageVo.class);

		responseInfo = ResponseUtil.build(pageVO);
		return responseInfo;
	}

	/**
	 * Pages outing records. The service builds the NewPageVO itself, so this method only trims its
	 * data to pageSize and formats each row's durations. The offset and limit follow the same
	 * (page-1)*pageSize and pageSize*6+1 scheme as the other report pages.
	 */
	@GetMapping("/outing-report/page")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
	@ApiLog
	@PublicOpenApi(sort = 5)
	@Operation(summary = "openApi.protocol.attendance.getOutingRecord", description = "openApi.protocol.attendance.getOutingRecord.desc = 分页查询外出记录",
			parameters = {
					@Parameter(name = "startTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getOutingRecord.startTime=开始时间", example = "2024-07-07 00:00:00"),
					@Parameter(name = "endTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getOutingRecord.endTime=结束时间", example = "2024-07-09 23:59:59"),
					@Parameter(name = "personId", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getOutingRecord.personId=人员ID关键字，精确匹配", example = "\"\""),
					@Parameter(name = "personName", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getOutingRecord.personName=名字关键字，模糊匹配", example = "\"\""),
					@Parameter(name = "deptId", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getOutingRecord.deptId=部门ID，即主人员组", example = "001001"),
					@Parameter(name = "page", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getOutingRecord.page=页码", example = "1"),
					@Parameter(name = "pageSize", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getOutingRecord.pageSize=每页显示条数", example = "20"),
					@Parameter(name = "timeFormat", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getOutingRecord.pageSize=外出时长、工作时长、加班时长的时间格式，0表示小时加分钟，1表示分钟，默认0", example = "0"),
			}
	)
	public ResponseInfo<NewPageVO<AttendanceOutVo>> getOutingRecord(@RequestParam("startTime")String startTime,
													   @RequestParam("endTime")String endTime,
													   @RequestParam(value = "keyword", required = false) @Schema(hidden = true) String keyword,
													   @RequestParam(value = "personId", required = false) String personId,
													   @RequestParam(value = "personName", required = false) String personName,
													   @RequestParam("deptId")String deptId,
													   @RequestParam(value = "pageNo", required = false) @Schema(hidden = true) String pageNo,
													   @RequestParam("page")String page,
													   @RequestParam("pageSize")String pageSize,
													   @RequestParam(value = "timeFormat", required = false)String timeFormat){

		// The outing validator has no eventType rule, and it checks timeFormat inside its page
		// branch.
		checkOutingRecordParam(startTime,endTime,keyword,personId,personName,deptId,pageNo,page,pageSize,timeFormat);

		// 对查询条件的特殊字符进行过滤
		keyword = StringUtil.replaceSpecialFor(keyword);
		personName = StringUtil.replaceSpecialFor(personName);

        logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		Locale locale = request.getLocale();
		// An empty language falls back to Locale.CHINA.
		if (StringUtil.isEmpty(locale.getLanguage())) {
			locale = Locale.CHINA;
		}

		int pageValue = Math.max(NumberUtils.toInt(pageNo), NumberUtils.toInt(page));

		// For example, page 2 with pageSize 10 asks for offset 10 and limit 61. The current user
		// id is passed to the service.
		NewPageVO<AttendanceOutVo> pageVo = attendanceOutService.getAttendanceOutingRecords(startTime, endTime, deptId, keyword,
																				personId, personName, locale,
																				(pageValue-1)*Integer.parseInt(pageSize),
																				getNewPageSize(pageSize), getCurrentUserId());

		// Only the data list is replaced with its first pageSize rows; the other fields of the
		// service's NewPageVO are kept as returned.
		pageVo.setPageData(getNewDataList(pageVo.getPageData(), pageSize));

		String hourString = AttendanceConstants.getWorkHourMinuteI18n(locale, "attendance.page.report.workHour");
		String minuteString = AttendanceConstants.getWorkHourMinuteI18n(locale, "attendance.page.report.workMinute");
		// Each VO formats its own duration fields in place, passing itself as the source, using
		// the localized labels and the optional timeFormat.
		for(AttendanceOutVo pageDatum : pageVo.getPageData()) {
			pageDatum.convert(pageDatum, hourString, minuteString, timeFormat);
		}
		
		return ResponseUtil.build(pageVo);
	}

	/**
	 * Uses the same rules as checkAttendanceRecordParam but without the eventType check;
	 * timeFormat may be empty, "0" or "1".
	 */
	private void checkOutingRecordParam(String startTime,String endTime,String keyword,String personId,String personName,String deptId,String pageNo,String page,String pageSize,String timeFormat){
		if (StringUtil.isEmpty(startTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "startTime"));
		}

		if (!isValidDateTime(startTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "startTime"));
		}

		if (StringUtil.isEmpty(endTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "endTime"));
		}

		if (!isValidDateTime(endTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "endTime"));
		}

		if (!StringUtil.isEmpty(personId) && (personId.length()>64)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personId"));
		}
		if (!StringUtil.isEmpty(personName) && (personName.length()>255)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personName"));
		}

		if (StringUtil.isEmpty(deptId)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "deptId"));
		}
		if (!(deptId.length() % 3 == 0 && deptId.length() <= 30 && deptId.matches("[0-9]+"))) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "deptId"));
		}

		if (StringUtil.isEmpty(pageSize)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "pageSize"));
		}
		if (!isValidPageSize(pageSize)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "pageSize"));
		}

		if (!StringUtil.isEmpty(page)){
			if (!isValidPage(page)){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "page"));
			}
			if (!StringUtil.isEmpty(timeFormat) && ((!"0".equals(timeFormat)) && (!"1".equals(timeFormat)))){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "timeFormat"));
			}
		}else{
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "page"));
		}

	}

    /**
     * Pages overtime records through the same attendance-record service, with the event filter
     * fixed to "-1" and the optional workOverType (0 to 3) passed as the extra filter. The binding
     * order puts pageSize before page, and checkWorkOverTimeParam takes them in that same order.
     */
    @GetMapping("/work-overtime-report/page")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
	@ApiLog
	@PublicOpenApi(sort = 4)
	@Operation(summary = "openApi.protocol.attendance.getWorkOverTimeReport", description = "openApi.protocol.attendance.getWorkOverTimeReport.desc = 分页查询加班记录",
			parameters = {
					@Parameter(name = "startTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getWorkOverTimeReport.startTime=开始时间", example = "2024-07-07 00:00:00"),
					@Parameter(name = "endTime", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getWorkOverTimeReport.endTime=结束时间", example = "2024-07-09 23:59:59"),
					@Parameter(name = "personId", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getWorkOverTimeReport.personId=人员ID关键字，精确匹配", example = "\"\""),
					@Parameter(name = "personName", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getWorkOverTimeReport.personName=名字关键字，模糊匹配", example = "\"\""),
					@Parameter(name = "deptId", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getWorkOverTimeReport.deptId=部门ID，即主人员组", example = "001001"),
					@Parameter(name = "page", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getWorkOverTimeReport.page=页码", example = "1"),
					@Parameter(name = "pageSize", in=ParameterIn.QUERY, required = true, description = "openApi.protocol.attendance.getWorkOverTimeReport.pageSize=每页显示条数", example = "20"),
					@Parameter(name = "workOverType", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getWorkOverTimeReport.workOverType=加班类型 0: 全部 1: 普通 2: 假日 3: 休息"  , example = "0"),
					@Parameter(name = "timeFormat", in=ParameterIn.QUERY, required = false, description = "openApi.protocol.attendance.getWorkOverTimeReport.pageSize=外出时长、工作时长、加班时长的时间格式，0表示小时加分钟，1表示分钟，默认0", example = "0"),
			}
	)
	public ResponseInfo<NewPageVO<AttendanceWorkOverTimeVo>> getWorkOverTimeReport(@RequestParam("startTime")String startTime,
                                                                                    @RequestParam("endTime")String endTime,
                                                                                    @RequestParam(value = "keyword", required = false) @Schema(hidden = true) String keyword,
                                                                                    @RequestParam(value = "personId", required = false) String personId,
                                                                                    @RequestParam(value = "personName", required = false) String personName,
                                                                                    @RequestParam("deptId")String deptId,
                                                                                    @RequestParam(value = "pageNo", required = false) @Schema(hidden = true) String pageNo,
                                                                                    @RequestParam("pageSize")String pageSize,
                                                                                    @RequestParam("page")String page,
                                                                                    @RequestParam(value = "workOverType", required = false)String workOverType,
																				    @RequestParam(value = "timeFormat", required = false)String timeFormat){

		// The arguments follow the validator's parameter order, pageNo then pageSize then page,
		// not the order used by the other validators.
		checkWorkOverTimeParam(startTime,endTime,keyword,personId,personName,deptId,pageNo,pageSize,page,workOverType,timeFormat);

		// 将String类型的时间转换为Date对象
		Date startDate = DateUtil .convertString2Date(startTime, DateUtil.DEFAULT_DATE_FORMAT);
		Date endDate = DateUtil.convertString2Date(endTime, DateUtil.DEFAULT_DATE_FORMAT);

		// 计算两个日期的年份差
		int diffYear = endDate.getYear() - startDate.getYear();

		// 计算两个日期的月份差
		int diffMonth = diffYear * 12 + endDate.getMonth() - startDate.getMonth();

		// 判断两个日期之间的月份差是否超过一个月
		if (diffMonth > 1) {
			// This is the same calendar-month rule as the other page queries.
			return ResponseUtil.build(ReturnCode.ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH);
		}
		// 对查询条件的特殊字符进行过滤
		keyword = StringUtil.replaceSpecialFor(keyword);
		personName = StringUtil.replaceSpecialFor(personName);

        logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		Locale locale = request.getLocale();
		// An empty language falls back to Locale.CHINA.
		if(StringUtil.isEmpty(locale.getLanguage())){
			locale = Locale.CHINA;
		}
		int pageValue = Math.max(NumberUtils.toInt(pageNo), NumberUtils.toInt(page));

		// Passes "-1" as the event filter, the same value the validators let through without item
		// checks, and passes workOverType, possibly null, as the extra filter.
		List<AttendanceRecordInfoBean> list = attendanceRecordInfoService.getAttendanceRecordInfosPage(startTime, endTime, deptId, keyword, personId,
                personName, "-1", locale, (pageValue-1)*Integer.parseInt(pageSize), getNewPageSize(pageSize),
				workOverType, getCurrentUserId());
		// This is the negated size taken before trimming, as in getAttendanceRecord.
		Integer totalCount = -list.size();
		// 只保留pageSize条数据
		list = getNewDataList(list, pageSize);

		Page<AttendanceRecordInfoBean> pageData = new Page<>(pageValue, Integer.parseInt(pageSize) , totalCount, list, 1);
		// Both the locale and timeFormat are stored on the beans before they become
		// AttendanceWorkOverTimeVo.
		for(AttendanceRecordInfoBean bean : list){
			bean.setLocale(locale);
			bean.setTimeFormat(timeFormat);
		}
		
		NewPageVO<AttendanceWorkOverTimeVo> pageVo = PageVOUtils.convertPageToPageVOWithoutNextPage(pageData, AttendanceWorkOverTimeVo.class);

		return ResponseUtil.build(pageVo);
	}

	/**
	 * Shares the date, person, department and paging rules with the other validators. It adds an
	 * optional single-digit workOverType and an optional timeFormat, both checked only inside the
	 * page branch.
	 */
	private void checkWorkOverTimeParam(String startTime,String endTime,String keyword,String personId,String personName,String deptId,String pageNo,String pageSize,String page,String workOverType,String timeFormat){
		if (StringUtil.isEmpty(startTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "startTime"));
		}

		if (!isValidDateTime(startTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "startTime"));
		}

		if (StringUtil.isEmpty(endTime)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "endTime"));
		}

		if (!isValidDateTime(endTime)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "endTime"));
		}

		if (!StringUtil.isEmpty(personId) && (personId.length()>64)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personId"));
		}
		if (!StringUtil.isEmpty(personName) && (personName.length()>255)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] out of range.", "personName"));
		}

		if (StringUtil.isEmpty(deptId)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "deptId"));
		}
		if (!(deptId.length() % 3 == 0 && deptId.length() <= 30 && deptId.matches("[0-9]+"))) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "deptId"));
		}

		if (StringUtil.isEmpty(pageSize)) {
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "pageSize"));
		}
		if (!isValidPageSize(pageSize)){
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "pageSize"));
		}

		if (!StringUtil.isEmpty(page)){
			if (!isValidPage(page)){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "page"));
			}
			// workOverType must be exactly one character from 0 to 3; for example, "2" passes,
			// while "4", "12" and "a" fail.
			if (!StringUtil.isEmpty(workOverType) && (!workOverType.matches("[0-3]")
					|| workOverType.trim().length() > 1)){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "workOverType"));
			}
			if (!StringUtil.isEmpty(timeFormat) && ((!"0".equals(timeFormat)) && (!"1".equals(timeFormat)))){
				throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] illegal.", "timeFormat"));
			}
		}else{
			throw new BusinessDescException(ReturnCode.Param_Error.getCodeStr(), MessageFormat.format("Argument [{0}] can not be empty.", "page"));
		}
	}

	/**
	 * Accepts integers from 1 to 1000 inclusive. For example, "0", "1001", "abc" and null fail.
	 * Every page endpoint calls it before pageSize is parsed again with parseInt.
	 */
	public static boolean isValidPageSize(String pageSize) {
		if (pageSize == null || pageSize.isEmpty()) {
			return false;
		}

		try {
			int num = Integer.parseInt(pageSize);
			return num >= 1 && num <= 1000;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Accepts any positive int. A string beyond the int range fails parsing and returns false, so
	 * the upper-bound comparison adds no further limit.
	 */
	public static boolean isValidPage(String page) {
		if (page == null || page.isEmpty()) {
			return false;
		}

		try {
			int num = Integer.parseInt(page);
			return num >= 1 && num <= Integer.MAX_VALUE;
		} catch (NumberFormatException e) {
			return false;
		}
	}
    /**
     * Starts an outing export with the same queue-and-notify pattern as exportSwipeRecord.
     * Messages use type EXPORT_ATTENDANCE_OUTING_RECORDS, and each page arrives from
     * getAttendanceOutingRecords as a NewPageVO whose rows are formatted in place and written
     * directly.
     */
    @PostMapping("/outing-report/export")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
    @ExportCheck
    public ResponseInfo<ExportFileVo> exportOutingRecord(@RequestBody  @Valid AttendanceExportXo xo) {

		logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		TokenInfo tokenInfo = getCurrentTokenInfo();

        ResponseInfo<ExportFileVo> responseInfo = null;
		try {
			String keywordTemp = StringUtil.replaceSpecialFor(xo.getKeyword());
			String personNameTemp = StringUtil.replaceSpecialFor(xo.getPersonName());

            String session = UUID.randomUUID().toString().replaceAll("-", "");
            Long userIdLong = getCurrentUserId();
            // The template locale is narrowed on the request thread and captured by the task.
            Locale nativeLocale =  ExportFileUtils.getSupportTemplateLocal(getLocale());
            Integer exportStartNoInt = NumberUtils.toInt(xo.getExportStartNo());
			Integer exportNumberInt = NumberUtils.toInt(xo.getExportNumber());
            String serverUrl = getExportAddrPre();
			String fileName = ExportFileUtils.getExportFileNameWithOutExtension("AttendanceOutingReport");

			exportExecutorOut.execute(new Runnable() {
				public void run() {
					String exportThreadName = "outing-report-export-" + threadAtomicInteger.incrementAndGet();
					Thread.currentThread().setName(exportThreadName);
					logger.info(exportThreadName + " start");
					AttendanceOutingLogExportHandler exportHandler = null;
					ExportBean excelBean = null;
					ExportEventNotify notify = new ExportEventNotify();
                    try {
						exportHandler = new AttendanceOutingLogExportHandler(xo.getExportType(), nativeLocale);
						// The template name "attendanceOutingLog" selects the handler's layout; a
						// null result stops the loop on its first pass.
						excelBean = exportHandler.exportDataInfoExpressStart(fileName, "attendanceOutingLog", userIdLong);
            			String url = (excelBean != null) ? excelBean.getUrl() : "";
            			url = serverUrl + replaceExportFileType(xo.getEncryptPass(), url);
            			int processRatio = 0;

						// 总页数
						Integer totalPage = AttendanceConstants.EXPORT_MAX_PAGE;
						// 获取余数
						Integer ramainder = AttendanceConstants.EXPORT_PAGESIZE;
						int startNum = 1;
						// 开始行
						if(exportStartNoInt>0){
							totalPage = exportNumberInt / AttendanceConstants.EXPORT_PAGESIZE;
							ramainder = exportNumberInt % AttendanceConstants.EXPORT_PAGESIZE;
							if(ramainder != 0){
								totalPage=totalPage+1;
							}
							startNum = exportStartNoInt;
                        }

						// The labels are looked up once, before the loop, and reused for every
						// page.
						String hourString = AttendanceConstants.getWorkHourMinuteI18n(nativeLocale, "attendance.page.report.workHour");
						String minuteString = AttendanceConstants.getWorkHourMinuteI18n(nativeLocale, "attendance.page.report.workMinute");
						for (int i = 1; i < totalPage + 1; i++) {
							processRatio = 9 * i;
							notify.notifyExportInfo(new ExportMsgVo(session, url, String.valueOf(processRatio)),
									MessageTypeEnum.EXPORT_ATTENDANCE_OUTING_RECORDS.getType(), userIdLong);
							// 开始索引
							Integer start = (startNum - 1) + (i - 1) * AttendanceConstants.EXPORT_PAGESIZE;
							// 如果到了最后一页，则需要给条数赋值为Remainder，即余数
							Integer realEnd;
							if (i == totalPage && ramainder > 0){
								realEnd = ramainder;
							} else {
								realEnd = AttendanceConstants.EXPORT_PAGESIZE;
							}
							// The same service and argument order as getOutingRecord, but with the
							// computed export offset and row count in place of page and limit.
							NewPageVO<AttendanceOutVo> pageVo = attendanceOutService.getAttendanceOutingRecords(
									xo.getStartTime(), xo.getEndTime(), xo.getDeptId(), keywordTemp,
									xo.getPersonId(), personNameTemp, nativeLocale,
									start, realEnd, userIdLong);

							// list为空或者excelBean为空时结束循环
							List<AttendanceOutVo> list = pageVo.getPageData();

							// An empty page, or a null excelBean, ends the loop before writing.
							if (CollectionUtils.isEmpty(list) || null == excelBean){
								break;
							};

							// Rows are formatted in place with the body's timeFormat, and the same
							// list is then passed to addDataToFile.
							for (AttendanceOutVo vo : list) {
								vo.convert(vo, hourString, minuteString, xo.getTimeFormat());
							}
							excelBean = exportHandler.addDataToFile(excelBean, list);
						}
						// close流并且压缩后给前端返回结束信息
						if (excelBean != null && exportHandler != null) {
							// Closing and zipping happen once, after the loop.
							exportHandler.closeOutStreamAndCreateZip(excelBean, fileName, xo.getEncryptPass(), tokenInfo);
						}
						if(processRatio < 100){
							notify.notifyExportInfo(new ExportMsgVo(session, url, (excelBean != null)),
									MessageTypeEnum.EXPORT_ATTENDANCE_OUTING_RECORDS.getType(), userIdLong);
						}
					} catch (Exception e) {
						// The failure path sends a null-url notice and a FAIL entry without
						// rethrowing.
						notify.notifyExportInfo(new ExportMsgVo(session, null, false),
								MessageTypeEnum.EXPORT_ATTENDANCE_OUTING_RECORDS.getType(), userIdLong);
						logger.error("AttendanceReportController exportOutingRecord Exception", e);
						LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
								OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.away.record.title",getLocale())});
					}finally {
						try {
							// The stream is closed again in finally on both success and failure.
							if(excelBean != null) {
								excelBean.getFileOutputStream().close();
							}
						}catch (Exception e){
							logger.error("AttendanceReportController exportOutingRecord Exception", e);
						}
					}
					logger.info(exportThreadName + " end");
				}
			});

			ExportFileVo exportFileVo = new ExportFileVo();
			exportFileVo.setSession(session);
			exportFileVo.setFileUrl("");
			// The response holds the session and an empty fileUrl as soon as the task is queued.
			responseInfo = ResponseUtil.build(exportFileVo);
        } catch (Exception e) {
            logger.error("AttendanceReportController exportOutingRecord Exception", e);
            LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
                    OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.away.record.title",getLocale())});
            throw e;
        }
        // SUCCESS is logged at queuing time, independent of the worker's outcome.
        if(responseInfo.getCode() == ReturnCode.Success.getCode()){
            LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
                    OperateResultEnum.SUCCESS,new String[]{ResourceBundleUtil.get("log.content.away.record.title",getLocale())});
        }
        logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
        return responseInfo;
    }

	/**
	 * Starts an overtime export with the same queue-and-notify pattern as exportSwipeRecord.
	 * Messages use type EXPORT_ATTENDANCE_WORKOVERTIME_RECORDS, and rows come from
	 * getAttendanceRecordInfosPage with the event filter "-1" and the body's workOverType.
	 */
	@PostMapping("/work-overtime-report/export")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.THIRD_ATTENDANCE)
    @ExportCheck
    public ResponseInfo<ExportFileVo> exportWorkOverTimeRecord(@RequestBody  @Valid AttendanceExportXo xo) {

		logger.info(String.format("%s%s", request.getPathInfo(), JSON.toJSONString(request.getParameterMap())));

		TokenInfo tokenInfo = getCurrentTokenInfo();

		// 将String类型的时间转换为Date对象
		Date startDate = DateUtil .convertString2Date(xo.getStartTime(), DateUtil.DEFAULT_DATE_FORMAT);
		Date endDate = DateUtil.convertString2Date(xo.getEndTime(), DateUtil.DEFAULT_DATE_FORMAT);

		// 计算两个日期的年份差
		int diffYear = endDate.getYear() - startDate.getYear();

		// 计算两个日期的月份差
		int diffMonth = diffYear * 12 + endDate.getMonth() - startDate.getMonth();

		// 判断两个日期之间的月份差是否超过一个月
		if (diffMonth > 1) {
			// The range check runs before the try block, so a rejected range starts no task.
			return ResponseUtil.build(ReturnCode.ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH);
		}

        ResponseInfo<ExportFileVo> responseInfo = null;
		try {
			String keywordTemp = StringUtil.replaceSpecialFor(xo.getKeyword());
			String personNameTemp = StringUtil.replaceSpecialFor(xo.getPersonName());

            Integer exportStartNoInt = NumberUtils.toInt(xo.getExportStartNo());
			Integer exportNumberInt = NumberUtils.toInt(xo.getExportNumber());
            String session = UUID.randomUUID().toString().replaceAll("-", "");
            Long userIdLong = getCurrentUserId();
            // The template locale is narrowed on the request thread and captured.
            Locale nativeLocale = ExportFileUtils.getSupportTemplateLocal(getLocale());
            String serverUrl = getExportAddrPre();
			String fileName = ExportFileUtils.getExportFileNameWithOutExtension("AttendanceWorkOvertimeReport");

			exportExecutorWorkOver.execute(new Runnable() {
				public void run() {
					String exportThreadName = "work-overtime-report-export-" + threadAtomicInteger.incrementAndGet();
					Thread.currentThread().setName(exportThreadName);
					logger.info(exportThreadName + " start");
					AttendanceWorkOverTimeLogExportHandler exportHandler = null;
					ExportBean excelBean = null;
					ExportEventNotify notify = new ExportEventNotify();
                    try {
						exportHandler = new AttendanceWorkOverTimeLogExportHandler(xo.getExportType(), nativeLocale);
						// The template name "attendanceWorkOverTimeLog" selects the handler's
						// layout; a null result stops the loop on its first pass.
						excelBean = exportHandler.exportDataInfoExpressStart(fileName, "attendanceWorkOverTimeLog", userIdLong);
            			String url = (excelBean != null) ? excelBean.getUrl() : "";
            			url = serverUrl + replaceExportFileType(xo.getEncryptPass(), url);
            			int processRatio = 0;

						// 总页数
						Integer totalPage = AttendanceConstants.EXPORT_MAX_PAGE;
						// 获取余数
						Integer ramainder = AttendanceConstants.EXPORT_PAGESIZE;
						int startNum = 1;
						// 开始行
						if(exportStartNoInt>0){
							totalPage = exportNumberInt / AttendanceConstants.EXPORT_PAGESIZE;
							ramainder = exportNumberInt % AttendanceConstants.EXPORT_PAGESIZE;
							if(ramainder != 0){
								totalPage=totalPage+1;
							}
							startNum = exportStartNoInt;
                        }

						for (int i = 1; i < totalPage + 1; i++) {
							processRatio = 9 * i;
							notify.notifyExportInfo(new ExportMsgVo(session, url, String.valueOf(processRatio)),
									MessageTypeEnum.EXPORT_ATTENDANCE_WORKOVERTIME_RECORDS.getType(), userIdLong);
							// 开始索引
							Integer start = (startNum - 1) + (i - 1) * AttendanceConstants.EXPORT_PAGESIZE;
							// 如果到了最后一页，则需要给条数赋值为Remainder，即余数
							Integer realEnd;
							if (i == totalPage && ramainder > 0){
								realEnd = ramainder;
							} else {
								realEnd = AttendanceConstants.EXPORT_PAGESIZE;
							}
							// This is the same filter pair as getWorkOverTimeReport: "-1" for
							// events and the body's workOverType.
							List<AttendanceRecordInfoBean> list = attendanceRecordInfoService.getAttendanceRecordInfosPage(xo.getStartTime(), xo.getEndTime(),
									xo.getDeptId(), keywordTemp, xo.getPersonId(), personNameTemp,
									"-1", nativeLocale, start, realEnd,
									xo.getWorkOverType(), userIdLong);

							// list为空或者excelBean为空时结束循环
							if (CollectionUtils.isEmpty(list) || null == excelBean){
								break;
							};

							//赋值时间格式
							list.forEach(bean -> bean.setTimeFormat(xo.getTimeFormat()));

							List<AttendanceStatisticsVo> logVos = convertAttendanceInfoLogs(list, nativeLocale);
							excelBean = exportHandler.addDataToFile(excelBean, logVos);
						}
						// close流并且压缩后给前端返回结束信息
						if (excelBean != null && exportHandler != null) {
							// Closing and zipping happen once, after the loop.
							exportHandler.closeOutStreamAndCreateZip(excelBean, fileName, xo.getEncryptPass(), tokenInfo);
						}
						if(processRatio < 100){
							notify.notifyExportInfo(new ExportMsgVo(session, url, (excelBean != null)),
									MessageTypeEnum.EXPORT_ATTENDANCE_WORKOVERTIME_RECORDS.getType(), userIdLong);
						}
					} catch (Exception e) {
						// On failure, the partially written file is still closed and zipped
						// through the handler before the failure notice goes out.
						if(null != excelBean && null != exportHandler){
							exportHandler.closeOutStreamAndCreateZip(excelBean, fileName, xo.getEncryptPass(), tokenInfo);
						}
						// 出现异常
						notify.notifyExportInfo(new ExportMsgVo(session, null, false),
									MessageTypeEnum.EXPORT_ATTENDANCE_WORKOVERTIME_RECORDS.getType(), userIdLong);
						logger.error("AttendanceReportController exportWorkOverTimeRecord Exception", e);
                        LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
                                OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.overtime.record.title",getLocale())});
					}
					logger.info(exportThreadName + " end");
				}
			});

			ExportFileVo exportFileVo = new ExportFileVo();
			exportFileVo.setSession(session);
			exportFileVo.setFileUrl("");
			// The response returns the session with an empty fileUrl right after queuing.
			responseInfo = ResponseUtil.build(exportFileVo);
        } catch (Exception e) {
            logger.error("AttendanceReportController exportWorkOverTimeRecord Exception", e);
            LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
                    OperateResultEnum.FAIL,new String[]{ResourceBundleUtil.get("log.content.overtime.record.title",getLocale())});
            throw e;
        }
        // SUCCESS is logged at queuing time, before the worker finishes.
        if(responseInfo.getCode() == ReturnCode.Success.getCode()){
            LogProcessor.getInstance().addLog(LogContentEnum.ATTENDANCE_RECORD_EXPORT,getLocale(),
                    OperateResultEnum.SUCCESS,new String[]{ResourceBundleUtil.get("log.content.overtime.record.title",getLocale())});
        }
        logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
        return responseInfo;
    }


	/**
	 * 查询页面时，查询条数为实际条数的6倍+1
	 * @param pageSize
	 * @return
	 */
	private Integer getNewPageSize(String pageSize) {
		// For example, "20" gives 121 and "1000" gives 6001. The enlarged limit is sent to the
		// services, and getNewDataList cuts the result back to pageSize afterwards.
		return NumberUtils.toInt(pageSize) * 6 + 1;
	}

	/**
	 * 查询页面时，返回的数据实际为pageSize的条数
	 * @param list
	 * @param pageSize
	 * @return
	 */
	private List getNewDataList(List list, String pageSize) {
		// Cuts a list to its first pageSize items with subList, which returns a view backed by the
		// same list. For example, 121 rows with "20" keep 20, while 15 rows are returned
		// unchanged. The raw List type lets every report reuse it, whatever the element type.
		return list.size() > NumberUtils.toInt(pageSize) ? list.subList(0, NumberUtils.toInt(pageSize)) : list;
	}

    /**
     * 校验加密参数是否与导出压缩密码配置匹配
     * @param encryptPass
     * @return
     */
    private boolean checkExportEncryptionEnableMatch(String encryptPass) {
        if(encryptPass == null ) {
            return true;//如果前端没传加密参数，则校验通过
        }
        // With a non-null password, the result is true only when "empty" differs from the enable
        // flag. An empty password with compression enabled gives false, a non-empty password with
        // compression enabled gives true, an empty one with compression disabled gives true, and a
        // non-empty one with compression disabled gives false.
        return (encryptPass.length() == 0) != configService.getExportFileCompressPasswordEnable();
    }

    /**
     * 如需要加密，则后缀名由.xlsx 改为 .zip
     * @param encryptPass
     * @return
     */
    private String replaceExportFileType(String encryptPass, String url) {
        // Any non-null password, even an empty one, triggers the swap. Every ".xlsx" in the string
        // is replaced, so "report.xlsx" becomes "report.zip", and a url without ".xlsx" comes back
        // unchanged.
        if(encryptPass != null ) {
            return url = url.replace(".xlsx",".zip");
        }
        return url;
    }

}
