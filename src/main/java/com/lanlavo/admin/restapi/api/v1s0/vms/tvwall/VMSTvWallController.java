/*
 * Serves POST endpoints under /v1.0/VMS/TvWall that check client requests for a video wall and
 * relay them to the VMS center service. A typical call does the following: it unwraps the
 * RequestInfo data and rejects missing or malformed fields with a specific ReturnCode. Where
 * needed, it checks the device and the user's privilege on it. It then looks up the VMS
 * HttpService in ServiceContainer, sends a named message and maps the HttpResult: null becomes
 * Communication_Error, a code other than 200 becomes an error, and an XML or JSON body becomes the
 * ResponseInfo. Wall capacity is read from VideoWallService instead, after an optional wait on the
 * cache. Endpoints use the inherited request, logger, device cache and privilege helpers and keep
 * no per-request state in fields.
 */
package com.lanlavo.admin.restapi.api.v1s0.vms.tvwall;

import com.lanlavo.admin.biz.config.service.ConfigService;
import com.lanlavo.obms.log.LogProcessor;
import com.lanlavo.common.enums.OperateResultEnum;
import com.lanlavo.admin.biz.videowall.service.VideoWallService;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.obms.log.type.LogContentEnum;
import com.lanlavo.admin.commucation.constants.ServiceType;
import com.lanlavo.admin.commucation.convert.JsonToObjectConvert;
import com.lanlavo.admin.commucation.convert.XmlToObjectConvert;
import com.lanlavo.admin.commucation.http.HttpResult;
import com.lanlavo.admin.commucation.server.base.HttpService;
import com.lanlavo.admin.commucation.server.base.ServiceContainer;
import com.lanlavo.admin.commucation.server.notify.constants.Cms2ServiceMessageEnum;
import com.lanlavo.admin.commucation.server.request.base.JsonFormatRequest;
import com.lanlavo.admin.commucation.server.request.vms.TvWallOpenWindowsRequestParam;
import com.lanlavo.admin.commucation.server.request.vms.TvWallWindowInfoRequest;
import com.lanlavo.admin.commucation.server.response.base.GeneralJsonResponse;
import com.lanlavo.admin.commucation.server.response.vms.ControlMatrixResponse;
import com.lanlavo.admin.commucation.server.response.vms.GetTvWallTaskInfoResponseParam;
import com.lanlavo.admin.commucation.server.response.vms.GetTvWallTaskResponseParams;
import com.lanlavo.admin.commucation.server.response.vms.TvWallOpenWindowsResponseParam;
import com.lanlavo.admin.constants.OnlineStatEnum;
import com.lanlavo.admin.restapi.api.v1s0.vo.EPtzInfo;
import com.lanlavo.admin.restapi.api.v1s0.vo.FishEyeParametersVo;
import com.lanlavo.admin.restapi.api.v1s0.vo.GetTvWallTaskInfo;
import com.lanlavo.admin.restapi.api.v1s0.vo.GetTvWallTaskVo;
import com.lanlavo.admin.restapi.api.v1s0.vo.ModeInitParametersInfo;
import com.lanlavo.admin.restapi.api.v1s0.vo.RegionParametersInfo;
import com.lanlavo.admin.restapi.api.v1s0.vo.SizeInfo;
import com.lanlavo.admin.restapi.api.v1s0.vo.TvWallCapacityVo;
import com.lanlavo.admin.restapi.api.v1s0.vo.TvWallOperateVo;
import com.lanlavo.admin.restapi.api.v1s0.vo.TvWallScreenInfo;
import com.lanlavo.admin.restapi.api.v1s0.xo.FishEyeParamXo;
import com.lanlavo.admin.restapi.api.v1s0.xo.PositionInfo;
import com.lanlavo.admin.restapi.api.v1s0.xo.TvWallOpenWindowsXo;
import com.lanlavo.admin.restapi.api.v1s0.xo.TvWallOperateXo;
import com.lanlavo.admin.restapi.api.v1s0.xo.TvWallPlaybackSpeedXo;
import com.lanlavo.admin.restapi.api.v1s0.xo.TvWallStartStopXo;
import com.lanlavo.admin.restapi.api.v1s0.xo.TvWallWindowInfo;
import com.lanlavo.admin.restapi.api.v1s0.xo.TvWallXo;
import com.lanlavo.admin.restapi.api.v1s1.base.controller.BaseController;
import com.lanlavo.admin.restapi.common.base.RequestInfo;
import com.lanlavo.commons.annotations.AuthCheck;
import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.bean.DeviceProperty;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.MenuCodeEnum;
import com.lanlavo.commons.util.ResponseUtil;
import com.lanlavo.commons.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import jakarta.annotation.Resource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * VMS电视墙相关
 */
@Controller
@RequestMapping("/v1.0/VMS/TvWall")
public class VMSTvWallController extends BaseController {

	/**
	 * Shared converter instances: jsonConvert decodes JSON replies into generic types given by a
	 * Gson TypeToken (getTvWallTaskInfo, openWindows), and xmlConverter decodes the XML reply of
	 * the control-matrix call in operateTvWall.
	 */
	private JsonToObjectConvert jsonConvert = JsonToObjectConvert.getInstance();
	private XmlToObjectConvert xmlConverter = XmlToObjectConvert.getInstance();

	/**
	 * Supplies the per-screen capacity list for getTvWallCapacity, read after the cache check and
	 * optional wait there.
	 */
	@Resource
	private VideoWallService videoWallService;

	/**
	 * Source of the configured network entries; operateTvWall and setFishEyeParam accept a device
	 * only if its network type is among their netWorkType values.
	 */
	@Resource
	private ConfigService configService;

	/**
	 * Used only to test whether the TvWallCapacitys hash already holds the requested wall id
	 * before capacity is read.
	 */
	@Resource
	private BaseCache baseCache;

	/**
	 * 启动电视墙
	 * 
	 * @param requestInfo
	 * @return {@link ResponseInfo}
	 */
	@AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
	@RequestMapping(value = "/StartTvWall", method = RequestMethod.POST)
	@ResponseBody
	public ResponseInfo startTvWall(@RequestBody RequestInfo<TvWallStartStopXo> requestInfo) {
		// The path is logged with the incoming request on entry and with the built response before
		// every return; the same pattern runs through each endpoint here.
		logger.info(String.format("%s: %s", request.getPathInfo(), requestInfo));

		TvWallStartStopXo xo = requestInfo.getData();
		// A body without data gets Field_Data_Value_Null; any non-null data gets the plain
		// ResponseUtil.build() result.
		if(null == xo) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Field_Data_Value_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		ResponseInfo responseInfo = ResponseUtil.build();
		logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
		return responseInfo;
	}

	/**
	 * 停止电视墙
	 * 
	 * @param requestInfo
	 * @return {@link ResponseInfo}
	 */
	@AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
	@RequestMapping(value = "/StopTvWall", method = RequestMethod.POST)
	@ResponseBody
	public ResponseInfo stopTvWall(@RequestBody RequestInfo<TvWallStartStopXo> requestInfo) {
		logger.info(String.format("%s: %s", request.getPathInfo(), requestInfo));

		TvWallStartStopXo xo = requestInfo.getData();
		// Same contract as startTvWall: only the presence of data is checked before the plain
		// result is built.
		if(null == xo) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Field_Data_Value_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		ResponseInfo responseInfo = ResponseUtil.build();
		logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
		return responseInfo;
	}

	/**
	 * 电视墙操作
	 * 
	 * @param requestInfo 客户端请求参数
	 * @return {@link ResponseInfo}
	 */
	@AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
	@RequestMapping(value = "/OperateTvWall", method = RequestMethod.POST)
	@ResponseBody
	public ResponseInfo<TvWallOperateVo> operateTvWall(@RequestBody RequestInfo<TvWallOperateXo> requestInfo) {
		logger.info(String.format("%s: %s", request.getPathInfo(), requestInfo));

		TvWallOperateXo xo = requestInfo.getData();
		if(null == xo) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Field_Data_Value_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		// Checks run in a fixed order and stop at the first failure: the device is known to the
		// device cache, it is online, the user has privilege on it, and its network type is
		// configured. None of these early rejections writes an operation log entry.
		DeviceProperty deviceProperty = deviceCacheService.getDeviceProperty(xo.getDeviceCode());
		if (deviceProperty == null) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.DEVICE_NOT_EXIST);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		Integer deviceStatus = deviceCacheService.getDeviceStatus(xo.getDeviceCode());
		// The cached status is compared with equals on the ONLINE type, so a null status for an
		// unknown or expired device counts as offline and returns DEVICE_IS_OFFLINE.
		if(!OnlineStatEnum.ONLINE.getType().equals(deviceStatus)){
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.DEVICE_IS_OFFLINE);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		if (!checkPrivilege(xo.getDeviceCode())) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.User_Role_Dev_Not_Exist);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		// Example: with configured network types 1 and 2, a device whose netWork is 2 passes,
		// while netWork 3 or a null netWork returns DEVICE_NET_WORK_NOT_EXIST.
		List<Integer> netWorkTypes = configService.getNetworkConfigs().stream().map(config -> config.getNetWorkType()).collect(Collectors.toList());
		if(deviceProperty.getNetWork() == null || !netWorkTypes.contains(deviceProperty.getNetWork())){
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.DEVICE_NET_WORK_NOT_EXIST);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		TokenInfo tokenInfo = getCurrentTokenInfo();
		// The client id sent to VMS is the logged-in user's id as text, taken from the current
		// token rather than from the request body.
		String clientid = String.valueOf(tokenInfo.getUserId());
		String matrixId = xo.getDeviceCode();
		String operateType = xo.getOperateType();
		String tvIndex = xo.getTvIndex();
		String screenId = xo.getScreenId();
		String subTvIndex = xo.getSubTvIndex();
		String splitNum = xo.getSplitNumber();
		String tvWallDBId = xo.getTvWallId();
		PositionInfo position = xo.getPosition();
		// A position is required for every operation type; its four strings are forwarded exactly
		// as given, with no numeric validation here. From this point on, failures also record a
		// FAIL TVWALL_OPERATE log.
		if(null == position) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Position_Info_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			LogProcessor.getInstance().addLog(LogContentEnum.TVWALL_OPERATE, getLocale(), OperateResultEnum.FAIL);
			return responseInfo;
		}
		String left = position.getLeft();
		String top = position.getTop();
		String width = position.getWidth();
		String height = position.getHeight();
		String tvType = xo.getTvType();
		String tvWallVersion = xo.getTvWallVersion();
		String alarmLevel = xo.getAlarmLevel();
		String zoder = xo.getOrder();
		String subWinNo = xo.getSubWindowNo();
		String task = xo.getData();

		// The VMS center service is looked up on each request, so a disconnected VMS yields
		// VMS_Not_Ready and a FAIL log instead of an exception.
		HttpService vms = ServiceContainer.getInstance().getCenterService(ServiceType.VMS.getType());
		if(null == vms) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.VMS_Not_Ready);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			LogProcessor.getInstance().addLog(LogContentEnum.TVWALL_OPERATE, getLocale(), OperateResultEnum.FAIL);
			return responseInfo;
		}

		// LinkedHashMap keeps the body fields in insertion order. Every value is the client's
		// String as received, and a field the client omitted goes in as null.
		Map<String, String> bodys = new LinkedHashMap<>();
		bodys.put("clientid", clientid); //用户ID
		bodys.put("matrixId", matrixId); // 矩阵的唯一标识
		bodys.put("type", operateType);
		// 操作类型 1:开窗,2:解码上墙,3:窗口级控制,4:屏幕级控制,5:窗口级发送指令,6:屏幕级发送指令,7:窗口资源抓拍,22:窗口轮询现场,24:窗口资源定位
		bodys.put("tvIndex", tvIndex); // 操作的电视墙编号
		bodys.put("screenId", screenId); //电视墙上屏幕编号
		bodys.put("subTvIndex", subTvIndex);
		bodys.put("splitNum", splitNum);
		/*
		 * 0:单画面 4:4画面   9:9画面   16:16画面 6: 6画面  7: 7画面  8: 8画面  10:10画面   11:11画面 0:12跨屏分割
		 * 12:12画面 13:13画面 14:14画面 15:15画面 17:17画面 100: 解码器默认值，Smt安保器不保存，给安保器发的命令为 解码器绑定的资源数(或自动轮询中的个数),
		 * 电桩不用传  操作类型为开窗、解码上墙、窗口级控制、窗口资源抓拍 按照开窗的逻辑来 100 布局类型从布局结构体中读取 101: 101 屏幕自定义，Smt安保器不保存，给安保器发的命令为
		 * 自定义窗口布局 其他无作用
		 */
		bodys.put("tvWallDBId", tvWallDBId); //电视墙数据
		bodys.put("left", left);
		bodys.put("top", top);
		bodys.put("width", width);
		bodys.put("height", height);
		bodys.put("tvType", tvType);
		bodys.put("tvWallVersion", tvWallVersion);
		bodys.put("alarmLevel", alarmLevel);
		// The window order value from the request is sent under the key zoder.
		bodys.put("zoder", zoder);
		bodys.put("subWinNo", subWinNo);

		// Only a non-null task goes through the UTF-8 encode and decode; a null task is still put
		// into the map under task.
		if(null != task) {
			task = new String(task.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}
		bodys.put("task", task);

		// The map goes out as the VMS_CONTROLMATRIX message; a null result means no reply and maps
		// to Communication_Error.
		HttpResult httpResult = vms.sendRequest(Cms2ServiceMessageEnum.VMS_CONTROLMATRIX.getName(), bodys);
		if(null == httpResult) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Communication_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo; // "VMS无响应"
		}
		// Any HTTP code other than 200 is passed back to the client with the service's
		// description. For example, a 500 reply becomes a response built from 500 and its desc,
		// and a FAIL log is written.
		if(200 != httpResult.getCode()) {
			ResponseInfo responseInfo = ResponseUtil.build(httpResult.getCode(), httpResult.getDesc());
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			LogProcessor.getInstance().addLog(LogContentEnum.TVWALL_OPERATE, getLocale(), OperateResultEnum.FAIL);
			return responseInfo;
		}

		// The reply body is XML; a null conversion result yields Service_Data_Error and a FAIL
		// log.
		ControlMatrixResponse response = (ControlMatrixResponse)xmlConverter.convert(httpResult.getData(), ControlMatrixResponse.class);
		if(null == response) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Service_Data_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			LogProcessor.getInstance().addLog(LogContentEnum.TVWALL_OPERATE, getLocale(), OperateResultEnum.FAIL);
			return responseInfo; // "VMS返回的XML数据错误"
		}

		// Only the device code and session of the matrix reply reach the client, each turned into
		// a string by StringUtil.convertToString; a SUCCESS log is written after the response is
		// built.
		TvWallOperateVo result = new TvWallOperateVo();
		result.setDeviceCode(StringUtil.convertToString(response.getDeviceCode()));
		result.setSession(StringUtil.convertToString(response.getSession()));
		ResponseInfo responseInfo = ResponseUtil.build(result);
		logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
		LogProcessor.getInstance().addLog(LogContentEnum.TVWALL_OPERATE, getLocale(), OperateResultEnum.SUCCESS);
		return responseInfo;
	}

	/**
	 * 设置电视墙指定分屏播放速度
	 * 
	 * @param requestInfo
	 * @return {@link ResponseInfo}
	 */
	@AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
	@RequestMapping(value = "/SetTvWallPlaybackSpeed", method = RequestMethod.POST)
	@ResponseBody
	public ResponseInfo setTvWallPlaybackSpeed(@RequestBody RequestInfo<TvWallPlaybackSpeedXo> requestInfo) {
		logger.info(String.format("%s: %s", request.getPathInfo(), requestInfo));

		// As with start and stop, only the presence of data decides between Field_Data_Value_Null
		// and the plain result.
		TvWallPlaybackSpeedXo xo = requestInfo.getData();
		if(null == xo) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Field_Data_Value_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		ResponseInfo responseInfo = ResponseUtil.build();
		logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
		return responseInfo;
	}

	/**
	 * 获取当前电视墙任务信息
	 * 
	 * @return {@link ResponseInfo}
	 */
	@AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
	@RequestMapping(value = "/GetTvWallTaskInfo", method = RequestMethod.POST)
	@ResponseBody
	public ResponseInfo<GetTvWallTaskVo> getTvWallTaskInfo() {
		// This endpoint takes no body and asks VMS for its current tasks with an empty
		// JsonFormatRequest.
		HttpService vms = ServiceContainer.getInstance().getCenterService(ServiceType.VMS.getType());
		if(null == vms) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.VMS_Not_Ready);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo; // "VMS未连接"
		}

		HttpResult httpResult = vms.sendRequest(Cms2ServiceMessageEnum.VMS_MATRIX_GETCURRENTTASK.getName(), new JsonFormatRequest());
		if(null == httpResult) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Communication_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo; // "VMS无响应"
		}
		// Unlike operateTvWall, a non-200 code is not passed through; it always becomes
		// VMS_Get_Current_Task_Error.
		if(200 != httpResult.getCode()) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.VMS_Get_Current_Task_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		// The anonymous TypeToken keeps the generic argument, so params decode as
		// GetTvWallTaskResponseParams. A null decode or a false result gives Service_Data_Error.
		GeneralJsonResponse<GetTvWallTaskResponseParams> taskResponse = (GeneralJsonResponse<GetTvWallTaskResponseParams>)
				jsonConvert.convert(httpResult.getData(), new TypeToken<GeneralJsonResponse<GetTvWallTaskResponseParams>>(){}.getType());
		if(null == taskResponse || !taskResponse.getResult()) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Service_Data_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		// Missing params or an empty task list are not errors: the client then gets success with
		// an empty tasks list. Otherwise one entry is built per task, in reply order, with its six
		// fields copied as strings.
		List<GetTvWallTaskInfo> taskInfoList = new ArrayList<>();
		GetTvWallTaskResponseParams taskResponseParams = taskResponse.getParams();
		if(null != taskResponseParams) {
			List<GetTvWallTaskInfoResponseParam> responseTasks = taskResponseParams.getTasks();
			if(null != responseTasks && !responseTasks.isEmpty()) {
				for(GetTvWallTaskInfoResponseParam taskResponseParam : responseTasks) {
					GetTvWallTaskInfo taskInfo = new GetTvWallTaskInfo();
					taskInfo.setDataType(StringUtil.convertToString(taskResponseParam.getDataType()));
					taskInfo.setTvWallId(StringUtil.convertToString(taskResponseParam.getTvWallId()));
					taskInfo.setTaskId(StringUtil.convertToString(taskResponseParam.getTaskId()));
					taskInfo.setTaskName(StringUtil.convertToString(taskResponseParam.getTaskName()));
					taskInfo.setPlanId(StringUtil.convertToString(taskResponseParam.getPlanId()));
					taskInfo.setPlanName(StringUtil.convertToString(taskResponseParam.getPlanName()));
					taskInfoList.add(taskInfo);
				}
			}
		}

		GetTvWallTaskVo result = new GetTvWallTaskVo();
		result.setTasks(taskInfoList);
		ResponseInfo responseInfo = ResponseUtil.build(result);
		logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
		return responseInfo;

	}

	/**
	 * 获取电视墙能力信息
	 * 
	 * @param requestInfo 客户端请求信息
	 * @return {@link ResponseInfo}
	 */
	@AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
	@RequestMapping(value = "/GetTvWallCapacity", method = RequestMethod.POST)
	@ResponseBody
	public ResponseInfo<TvWallCapacityVo> getTvWallCapacity(@RequestBody RequestInfo<TvWallXo> requestInfo) {
		logger.info(String.format("%s: %s", request.getPathInfo(), requestInfo));

		TvWallXo xo = requestInfo.getData();
		if(null == xo) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Field_Data_Value_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		String tvWallId = xo.getTvWallId();
		// The wall id must pass isUnsignedLong or the call returns Tv_Wall_Id_Error; a body with
		// no data has already been rejected above.
		if(!StringUtil.isUnsignedLong(tvWallId)) {
			ResponseInfo responseInfo =ResponseUtil.build(ReturnCode.Tv_Wall_Id_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		// When the TvWallCapacitys hash has no entry for this wall id, the request thread sleeps
		// 2000 ms once and then reads capacity anyway, without checking the cache again. Any
		// exception from the cache or the sleep is only logged, and the read still follows.
		try {
			boolean existKey = baseCache.hExistKey(CacheName.TvWallCapacitys.getName(), tvWallId);
			//缓存不存在时等待2秒
			if(!existKey){
				logger.info("TvWallCapacity cache not exists, will wait " + 2000 + " ms, tvWallId=" + tvWallId);
				Thread.sleep(2000);
			}
		} catch (Exception e) {
			logger.error(e);
		}
		TvWallCapacityVo result = new TvWallCapacityVo();
		// Whatever list the service returns is put into the reply unchanged, paired with the
		// requested wall id.
		List<TvWallScreenInfo> screenInfos = videoWallService.getWallScreenCapacity(tvWallId);

		result.setTvWallId(tvWallId);
		result.setScreens(screenInfos);

		ResponseInfo responseInfo = ResponseUtil.build(result);
		logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
		return responseInfo;
	}

	/**
	 * 开窗接口
	 * 
	 * @param requestInfo
	 * @return {@link ResponseInfo}
	 */
	@AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
	@RequestMapping(value = "/OpenWindows", method = RequestMethod.POST)
	@ResponseBody
	public ResponseInfo openWindows(@RequestBody RequestInfo<TvWallOpenWindowsXo> requestInfo) {

		logger.info(String.format("%s: %s", request.getPathInfo(), requestInfo));

		TvWallOpenWindowsXo xo = requestInfo.getData();
		if(null == xo) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Field_Data_Value_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		// Validation order is as follows: the device code is present and permitted; then screenId,
		// screenType, tvIndex and tvWallId are each present and unsigned integers; then every
		// window is checked. The first failure returns its own ReturnCode. No device cache, online
		// or network check is made here.
		String deviceCode = xo.getDeviceCode();
		if(StringUtil.isEmpty(deviceCode)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Device_Code_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		if (!checkPrivilege(deviceCode)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.User_Role_Dev_Not_Exist);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		String screenId = xo.getScreenId();
		if(StringUtil.isEmpty(screenId)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Screen_Id_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		if(!StringUtil.isUnsignedInteger(screenId)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Screen_Id_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		String screenType = xo.getScreenType();
		if(StringUtil.isEmpty(screenType)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Screen_Type_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		if(!StringUtil.isUnsignedInteger(screenType)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Screen_Type_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		String tvIndex = xo.getTvIndex();
		if(StringUtil.isEmpty(tvIndex)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Tv_Index_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		if(!StringUtil.isUnsignedInteger(tvIndex)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Tv_Index_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		String tvWallId = xo.getTvWallId();
		if(StringUtil.isEmpty(tvWallId)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Tv_Wall_Id_Null);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		// tvWallId is checked as an unsigned integer here, where getTvWallCapacity takes an
		// unsigned long, matching the Integer.parseInt applied to it below.
		if(!StringUtil.isUnsignedInteger(tvWallId)) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Tv_Wall_Id_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		List<TvWallWindowInfo> winsXoList = xo.getWins();
		// A null or empty window list is rejected with Window_Info_Not_Exist, and so is a null
		// entry inside the list.
		if(null == winsXoList || winsXoList.isEmpty()) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Window_Info_Not_Exist);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		for(TvWallWindowInfo winsXo : winsXoList) {

			if(null == winsXo) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Window_Info_Not_Exist);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}

			// Fields of each window are checked in the order winId, height, left, top, width,
			// order. winId and order must be unsigned integers and the four geometry values
			// unsigned floats; the returned code names the first failing field and whether it was
			// empty or malformed.
			String winId = winsXo.getWinId();
			if(StringUtil.isEmpty(winId)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Window_Id_Null);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			if(!StringUtil.isUnsignedInteger(winId)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Window_Id_Error);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}

			String height = winsXo.getHeight();
			if(StringUtil.isEmpty(height)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Height_Null);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			if(!StringUtil.isUnsignedFloat(height)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Height_Error);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}

			String left = winsXo.getLeft();
			if(StringUtil.isEmpty(left)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Left_Null);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			if(!StringUtil.isUnsignedFloat(left)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Left_Error);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}

			String top = winsXo.getTop();
			if(StringUtil.isEmpty(top)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Top_Null);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			if(!StringUtil.isUnsignedFloat(top)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Top_Error);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}

			String width = winsXo.getWidth();
			if(StringUtil.isEmpty(width)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Width_Null);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			if(!StringUtil.isUnsignedFloat(width)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Width_Error);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}

			String order = winsXo.getOrder();
			if(StringUtil.isEmpty(order)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Z_Order_Null);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			if(!StringUtil.isUnsignedInteger(order)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Z_Order_Error);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
		}

		// The VMS service is looked up only after every field has passed validation, so a rejected
		// request never reaches it.
		HttpService vms = ServiceContainer.getInstance().getCenterService(ServiceType.VMS.getType());
		if(null == vms) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.VMS_Not_Ready);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo; // "VMS未连接"
		}

		// These parses rely on the checks above having accepted each string; they sit outside any
		// try block.
		TvWallOpenWindowsRequestParam param = new TvWallOpenWindowsRequestParam();
		param.setDeviceCode(deviceCode);
		param.setScreenId(Integer.parseInt(screenId));
		param.setScreenType(Integer.parseInt(screenType));
		param.setTvIndex(Integer.parseInt(tvIndex));
		param.setTvWallId(Integer.parseInt(tvWallId));

		List<TvWallWindowInfoRequest> winsRequestList = new ArrayList<>();
		// The window list is walked a second time to build the request objects, keeping the
		// client's order.
		for(TvWallWindowInfo winsXo : winsXoList) {
			TvWallWindowInfoRequest winsRequest = new TvWallWindowInfoRequest();
			winsRequest.setHeight(Float.parseFloat(winsXo.getHeight()));
			winsRequest.setLeft(Float.parseFloat(winsXo.getLeft()));
			winsRequest.setTop(Float.parseFloat(winsXo.getTop()));
			winsRequest.setWidth(Float.parseFloat(winsXo.getWidth()));
			winsRequest.setWindowId(Integer.parseInt(winsXo.getWinId()));
			winsRequest.setOrder(Integer.parseInt(winsXo.getOrder()));
			winsRequestList.add(winsRequest);
		}
		param.setWins(winsRequestList);

		// Sent as the VMS_MATRIX_OPENWINDOWS message; no reply maps to Communication_Error and a
		// non-200 code is passed through with its description.
		HttpResult httpResult = vms.sendRequest(Cms2ServiceMessageEnum.VMS_MATRIX_OPENWINDOWS.getName(), param);
		if(null == httpResult) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Communication_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo; // "VMS无响应"
		}
		if(200 != httpResult.getCode()) {
			ResponseInfo responseInfo = ResponseUtil.build(httpResult.getCode(), httpResult.getDesc());
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		GeneralJsonResponse<TvWallOpenWindowsResponseParam> res = (GeneralJsonResponse<TvWallOpenWindowsResponseParam>)
				jsonConvert.convert(httpResult.getData(), new TypeToken<GeneralJsonResponse<TvWallOpenWindowsResponseParam>>(){}.getType());
		// Reply checks run in this order: a false result carrying an error returns the service's
		// own code and message, a null reply or null params gives Service_Data_Error, and a false
		// result without an error also gives Service_Data_Error. Example: result false with error
		// code 7 and message m yields a response built from 7 and m.
		if(null != res && !res.getResult() && null != res.getError()) {
			ResponseInfo responseInfo = ResponseUtil.build(res.getError().getCode(), res.getError().getMessage());
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		if(null == res || null == res.getParams()) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Service_Data_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		if(!res.getResult()) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Service_Data_Error);
			logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		// The returned params are not forwarded, so success carries no data.
		ResponseInfo responseInfo = ResponseUtil.build();
		logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
		return responseInfo;
	}

	/**
	 * 鱼眼矫正参数设置
	 * 
	 * @param requestInfo 客户端请求参数
	 * @return {@link ResponseInfo}
	 */
	@AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
	@RequestMapping(value = "/SetFishEyeParam", method = RequestMethod.POST)
	@ResponseBody
	public ResponseInfo setFishEyeParam(@RequestBody RequestInfo<FishEyeParamXo> requestInfo) {

		// Failures in this endpoint are logged at error level, except the network-type rejection,
		// which is logged at info level.
		logger.info(String.format("%s: %s", request.getPathInfo(), requestInfo));
		FishEyeParamXo xo = requestInfo.getData();
		if(null == xo) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Field_Data_Value_Null);
			logger.error(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}
		HttpService vms = ServiceContainer.getInstance().getCenterService(ServiceType.VMS.getType());
		if(null == vms) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.VMS_Not_Ready);
			logger.error(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo; // "VMS未连接"
		}
		// body becomes the envelope with method, params and id; params holds the wall, matrix and
		// fish-eye fields. Both maps keep insertion order.
		Map<String, Object> body = new LinkedHashMap<>();
		Map<String, Object> params = new LinkedHashMap<>();
		// Any exception thrown in this block, including from the device checks and
		// putFishOPTParamToBody, becomes Field_Data_Value_Error. Example: screenId "3" is sent as
		// Integer 3, while "3a" makes Integer.valueOf throw and the client gets that error code.
		try {
			body.put("method", Cms2ServiceMessageEnum.VMS_MATRIX_SETFISHEYEPARAM.getName());
			String tvWallDBId = xo.getTvWallId();
			// tvWallDBId is put first, as given and possibly null, before the device code is
			// checked.
			params.put("tvWallDBId", tvWallDBId);
			String deviceCode = xo.getDeviceCode();
			if(StringUtil.isEmpty(deviceCode)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Device_Code_Null);
				logger.error(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			// The device must exist in the device cache, the user must hold privilege on it, and
			// its network type must be configured. Online status is not checked here, unlike in
			// operateTvWall.
			DeviceProperty deviceProperty = deviceCacheService.getDeviceProperty(deviceCode);
			if (null == deviceProperty) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Device_Not_Exist);
				logger.error(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			if (!checkPrivilege(deviceCode)) {
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.User_Role_Dev_Not_Exist);
				logger.error(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			List<Integer> netWorkTypes = configService.getNetworkConfigs().stream().map(config -> config.getNetWorkType()).collect(Collectors.toList());
			if(deviceProperty.getNetWork() == null ||  !netWorkTypes.contains(deviceProperty.getNetWork())){
				ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.DEVICE_NET_WORK_NOT_EXIST);
				logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
				return responseInfo;
			}
			params.put("matrixId", deviceCode);

			// Optional numeric fields are added only when StringUtils.isEmpty is false, meaning
			// neither null nor "". A blank " " is not empty, so it reaches Integer.valueOf and
			// fails.
			if(!StringUtils.isEmpty(xo.getScreenId())) {
				Integer screenId = Integer.valueOf(xo.getScreenId());
				params.put("screenId", screenId);
			}

			if(!StringUtils.isEmpty(xo.getTvIndex())) {
				Integer tvIndex = Integer.valueOf(xo.getTvIndex());
				params.put("tvIndex", tvIndex);
			}

			if(!StringUtils.isEmpty(xo.getSubTvIndex())) {
				Integer subTvIndex = Integer.valueOf(xo.getSubTvIndex());
				params.put("subTvIndex", subTvIndex);
			}

			if(!StringUtils.isEmpty(xo.getTvType())) {
				Integer tvType = Integer.valueOf(xo.getTvType());
				params.put("tvType", tvType);
			}

			// Fish-eye settings are added under FishOPTParam only when the client sent a
			// parameters object.
			if(null != xo.getFishEyeParameters()) {
				putFishOPTParamToBody(xo, params);
			}
		} catch (Exception e) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Field_Data_Value_Error);
			logger.error(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo; //参数格式错误
		}

		// params is attached after the try block, so it is sent only when every conversion above
		// succeeded.
		body.put("params", params);
		// The message id is the VMS service's next sequence value parsed as an int. The envelope
		// is then serialized to a JSON string and sent through the generalJsonTransport message.
		String id = vms.createSequence();
		body.put("id", Integer.parseInt(id));
		String json = JsonToObjectConvert.getInstance().convert(body);

		HttpResult httpResult = vms.sendRequest("generalJsonTransport", json);
		if(null == httpResult) {
			ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Communication_Error);
			logger.error(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo; // "VMS无响应"
		}
		// Only the HTTP code is checked; the reply body is never parsed, so success means the
		// transport call returned 200.
		if(200 != httpResult.getCode()) {
			ResponseInfo responseInfo = ResponseUtil.build(httpResult.getCode(), httpResult.getDesc());
			logger.error(String.format("%s: %s", request.getPathInfo(), responseInfo));
			return responseInfo;
		}

		ResponseInfo responseInfo = ResponseUtil.build();
		logger.info(String.format("%s: %s", request.getPathInfo(), responseInfo));
		return responseInfo;
	}

	//FishOPTParam
	private void putFishOPTParamToBody(FishEyeParamXo xo, Map<String, Object> params) {
		// Builds the FishOPTParam map from the client's string fields, converting each non-empty
		// one with Integer.valueOf and skipping null or "" ones. The caller invokes it only when
		// getFishEyeParameters is non-null. Any exception propagates to the caller's try block and
		// becomes Field_Data_Value_Error.
		Map<String, Object> fishOPTParam = new LinkedHashMap<>(); //FishOPTParam
		FishEyeParametersVo vo = xo.getFishEyeParameters();
		// A present size object is always added, so a size with both dimensions empty still sends
		// an empty map under mainStreamSize.
		if(null != vo.getMainStreamSize()) {
			Map<String, Object> mainStreamSize = new LinkedHashMap<>();
			SizeInfo mainSize = vo.getMainStreamSize();
			if(!StringUtils.isEmpty(mainSize.getWidth())) {
				Integer width = Integer.valueOf(mainSize.getWidth());
				mainStreamSize.put("width", width);
			}
			if(!StringUtils.isEmpty(mainSize.getHeight())) {
				Integer height = Integer.valueOf(mainSize.getHeight());
				mainStreamSize.put("height", height);
			}
			fishOPTParam.put("mainStreamSize", mainStreamSize);
		}
		if(!StringUtils.isEmpty(vo.getOriginX())) {
			Integer originX = Integer.valueOf(vo.getOriginX());
			fishOPTParam.put("originX", originX);
		}
		if(!StringUtils.isEmpty(vo.getOriginY())) {
			Integer originY = Integer.valueOf(vo.getOriginY());
			fishOPTParam.put("originY", originY);
		}
		if(!StringUtils.isEmpty(vo.getRadius())) {
			Integer radius = Integer.valueOf(vo.getRadius());
			fishOPTParam.put("radius", radius);
		}
		if(!StringUtils.isEmpty(vo.getLensDirection())) {
			Integer lensDirection = Integer.valueOf(vo.getLensDirection());
			fishOPTParam.put("lensDirection", lensDirection);
		}
		if(!StringUtils.isEmpty(vo.getMainMountMode())) {
			Integer mainMountMode = Integer.valueOf(vo.getMainMountMode());
			fishOPTParam.put("mainMountMode", mainMountMode);
		}
		if(!StringUtils.isEmpty(vo.getMainCalibrateMode())) {
			Integer mainCalibrateMode = Integer.valueOf(vo.getMainCalibrateMode());
			fishOPTParam.put("mainCalibrateMode", mainCalibrateMode);
		}
		if(!StringUtils.isEmpty(vo.getEnableAutoContrast())) {
			Integer enableAutoContrast = Integer.valueOf(vo.getEnableAutoContrast());
			fishOPTParam.put("enableAutoContrast", enableAutoContrast);
		}
		if(!StringUtils.isEmpty(vo.getAlphaHistogram())) {
			Integer alphaHistogram = Integer.valueOf(vo.getAlphaHistogram());
			fishOPTParam.put("alphaHistogram", alphaHistogram);
		}
		if(!StringUtils.isEmpty(vo.getAlphaGray())) {
			Integer alphaGray = Integer.valueOf(vo.getAlphaGray());
			fishOPTParam.put("alphaGray", alphaGray);
		}
		// The captureSize width and height are sent as the client's strings, not converted to
		// Integer as the mainStreamSize values are.
		if(null != vo.getCaptureSize()) {
			Map<String, Object> captureSize = new LinkedHashMap<>();
			SizeInfo mainSize = vo.getCaptureSize();
			if(!StringUtils.isEmpty(mainSize.getWidth())) {
				captureSize.put("width", mainSize.getWidth());
			}
			if(!StringUtils.isEmpty(mainSize.getHeight())) {
				captureSize.put("height", mainSize.getHeight());
			}
			fishOPTParam.put("captureSize", captureSize);
		}
		if(null != vo.getModeInitParameters()) {
			Map<String, Object> modeInitParam = new LinkedHashMap<>();
			ModeInitParametersInfo modeInitParameters = vo.getModeInitParameters();
			if(!StringUtils.isEmpty(modeInitParameters.getCircularOffset())) {
				Integer circularOffset = Integer.valueOf(modeInitParameters.getCircularOffset());
				modeInitParam.put("circularOffset", circularOffset);
			}
			if(!StringUtils.isEmpty(modeInitParameters.getPanoramaOffset())) {
				Integer panoramaOffset = Integer.valueOf(modeInitParameters.getPanoramaOffset());
				modeInitParam.put("panoramaOffset", panoramaOffset);
			}
			// The client field useRegionParameters goes out under the key useRegionParam, and the
			// region list under regionParam.
			if(!StringUtils.isEmpty(modeInitParameters.getUseRegionParameters())) {
				Integer useRegionParam = Integer.valueOf(modeInitParameters.getUseRegionParameters());
				modeInitParam.put("useRegionParam", useRegionParam);
			}
			// Each region entry yields one map, in client order, even when all its fields are
			// empty. Example: x "10" and hAngle "90" give a map of x 10 and hAngle 90 with no y,
			// vAngle or available keys.
			if(!CollectionUtils.isEmpty(modeInitParameters.getRegionParameters())){
				List<Map<String,Object>> regionParamList = new ArrayList<>();
				for (RegionParametersInfo info : modeInitParameters.getRegionParameters()){
					Map<String, Object> regionParam = new LinkedHashMap<>();
					if(!StringUtils.isEmpty(info.getX())) {
						Integer x = Integer.valueOf(info.getX());
						regionParam.put("x", x);
					}
					if(!StringUtils.isEmpty(info.getY())) {
						Integer y = Integer.valueOf(info.getY());
						regionParam.put("y", y);
					}
					if(!StringUtils.isEmpty(info.gethAngle())) {
						Integer hAngle = Integer.valueOf(info.gethAngle());
						regionParam.put("hAngle", hAngle);
					}
					if(!StringUtils.isEmpty(info.getvAngle())) {
						Integer vAngle = Integer.valueOf(info.getvAngle());
						regionParam.put("vAngle", vAngle);
					}
					if(!StringUtils.isEmpty(info.getAvailable())){
						Integer available=Integer.valueOf(info.getAvailable());
						regionParam.put("available",available);
					}
					regionParamList.add(regionParam);
				}
				modeInitParam.put("regionParam", regionParamList);
			}

			fishOPTParam.put("modeInitParam", modeInitParam);
		}
		// This block goes out under the key EPtz with a capital E; its three fields follow the
		// same skip-empty, Integer.valueOf rule.
		if(null != vo.getePtz()) {
			Map<String, Object> ePtz = new LinkedHashMap<>();
			EPtzInfo eptzInfo = vo.getePtz();
			if(!StringUtils.isEmpty(eptzInfo.getOptWayType())) {
				Integer optWayType = Integer.valueOf(eptzInfo.getOptWayType());
				ePtz.put("optWayType", optWayType);
			}
			if(!StringUtils.isEmpty(eptzInfo.getOptWinNum())) {
				Integer optWinNum = Integer.valueOf(eptzInfo.getOptWinNum());
				ePtz.put("optWinNum", optWinNum);
			}
			if(!StringUtils.isEmpty(eptzInfo.getOptWayData())) {
				Integer optWayData = Integer.valueOf(eptzInfo.getOptWayData());
				ePtz.put("optWayData", optWayData);
			}
			fishOPTParam.put("EPtz", ePtz);
		}

		// The map is added even when every field was skipped, so FishOPTParam is always present
		// once fish-eye parameters were given.
		params.put("FishOPTParam",fishOPTParam);
	}

}
