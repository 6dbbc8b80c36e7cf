/*
 * Turns rows of a vehicle import workbook into CarSurveyBean objects, sorts them into an accepted
 * list and a rejected list with a message key, and writes accepted vehicles with their parking-lot
 * entrance links and survey group links. The colour, brand, parking-lot and entrance-group
 * dictionaries and the expected header list are shared fields that start empty and are replaced by
 * initCarSurveyDicData; until then checkData and the dictionary lookups find nothing to match.
 * readAvailableData parses each row through setBeanProperties or setSurveyBeanProperties,
 * depending on the import source, and then runs the row checks. checkPersonIdData narrows the
 * accepted list by plates repeated in the batch, owner vehicle limits and an import cap, and
 * batchInsertVehicle persists a list together with its relations.
 */
package com.lanlavo.common.util.excel;

import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.enums.PersonSourceEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.GlobalParamUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.commons.business.BuzFunAuthEnum;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import com.lanlavo.ipms.v1s1.group.bean.AcPersonBean;
import com.lanlavo.ipms.v1s1.group.bean.CarGroup;
import com.lanlavo.ipms.v1s1.group.bean.CarGroupRel;
import com.lanlavo.ipms.v1s1.group.bean.CarSurveyBean;
import com.lanlavo.ipms.v1s1.group.mapper.AcPersonMapper;
import com.lanlavo.ipms.v1s1.group.mapper.CarGroupRelMapper;
import com.lanlavo.ipms.v1s1.group.mapper.VehicleMapper;
import com.lanlavo.ipms.v1s1.group.service.VehicleService;
import com.lanlavo.ipms.v1s1.group.service.impl.CarSurveyServiceImpl;
import com.lanlavo.ipms.v1s1.vehicle.bean.PersonVehicleInfo;
import com.lanlavo.ipms.v1s1.vehicletask.constant.VehicleTypeEnum;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 车辆数据excel解析
 *
 */
public class CarExcelExtractor extends ExcelExtractor<CarSurveyBean> {
    protected EnhancedLogger logger = EnhancedLogger.getApiLogger();
    /**
     * Colour dictionary passed to getKeyFromValue with the cell text; the key it yields becomes
     * the bean's carColor code.
     */
    private Map<String, String> carColorMap = new LinkedHashMap<>();
    /**
     * Brand dictionary, used the same way as carColorMap to produce the bean's carBrand code.
     */
    private Map<String, String> carBrandMap = new LinkedHashMap<>();
    /**
     * Maps a parking-lot name as written in the sheet to its id string; columns 9 and 10 of the
     * standard layout look lots up here.
     */
    private Map<String,String> parkingLotNameAndIdMap = new LinkedHashMap<>();
    /**
     * Keyed by the lot name, a hyphen and the group name, as built in column 9 parsing; the value
     * is the entrance group id string.
     */
    private Map<String,String> groupNameAndIdMap = new LinkedHashMap<>();
    //车辆模板总列数
    private List<String> tableHeadList = new ArrayList<>();
    /**
     * Zero-based index of the first row after the two header rows that checkData inspects; it is a
     * mutable static shared by all instances.
     */
    public static int firstDataRow = 2;

    /**
     * Collaborators used by readAvailableData, checkPersonIdData and batchInsertVehicle; the
     * constructor sets each of them once.
     */
    private VehicleMapper vehicleMapper;
    private VehicleService vehicleService;
    private CarGroupRelMapper carGroupRelMapper;
    private CarSurveyServiceImpl carSurveyServiceImpl;
    private AcPersonMapper acPersonMapper;
    private BaseCache baseCache;

    public CarExcelExtractor(String path, Locale locale) throws IOException {
        super(path, locale);
        // Beans are pulled from SpringContextUtils rather than injected, so an instance can only
        // be built while the Spring context is available.
        vehicleMapper = SpringContextUtils.getBean(VehicleMapper.class);
        vehicleService = SpringContextUtils.getBean(VehicleService.class);
        carGroupRelMapper = SpringContextUtils.getBean(CarGroupRelMapper.class);
        carSurveyServiceImpl = SpringContextUtils.getBean(CarSurveyServiceImpl.class);
        acPersonMapper = SpringContextUtils.getBean(AcPersonMapper.class);
        baseCache = SpringContextUtils.getBean(BaseCache.class);
    }

    /**
     * Returns null; rows are read instead by readAvailableData, into lists that the caller passes
     * in.
     */
    @Override
    protected List<CarSurveyBean> convertListFromExcel() {
        return null;
    }


    /**
     * Stores the given dictionaries and header list by reference, replacing the empty defaults.
     * The parameters are raw types, but their values are later read as String, so a non-string
     * value fails when it is looked up.
     */
    public void initCarSurveyDicData(Map carColorMap, Map carBrandMap, List tableHeadList,Map parkingLotNameAndIdMap,Map groupNameAndIdMap) {
        this.carColorMap = carColorMap;
        this.carBrandMap = carBrandMap;
        this.tableHeadList = tableHeadList;
        this.parkingLotNameAndIdMap = parkingLotNameAndIdMap;
        this.groupNameAndIdMap = groupNameAndIdMap;
    }


    /**
     * True only when rows 0 and 1 of the first sheet both exist and each one ends exactly at
     * tableHeadList.size() cells.
     */
    public boolean checkData() {
        Row headRow = getWorkbook().getSheetAt(0).getRow(0) ;
        Row secondHeadRow = getWorkbook().getSheetAt(0).getRow(1) ;
        // getLastCellNum is the last cell index plus one. A 14-name header list, matching columns
        // 0 to 13 of setBeanProperties, therefore passes only when both header rows end at cell
        // 14; an extra or missing trailing cell fails.
        if(null != headRow && null != secondHeadRow && headRow.getLastCellNum() == tableHeadList.size() && secondHeadRow.getLastCellNum() == tableHeadList.size() ){
            return true ;
        }else {
            return  false;
        }
    }



    /**
     * Writes the accepted vehicles, then their relation rows, then passes the list to
     * carSurveyServiceImpl.addSurveyByCars. Entrance groups give one CarGroupRel per parking lot
     * and group id, with validity times. Survey groups give one CarGroupRel per group id, with
     * only the car and the group set.
     */
    public void batchInsertVehicle(List<CarSurveyBean> passList) {

        passList.stream().forEach(bean -> {
            // Each bean's Date fields are copied into epoch-millisecond UTC fields, with null
            // staying null, and carportGroupId is forced to 0 for every bean.
            bean.setBeginDateUtc(null == bean.getBeginDate() ? null : bean.getBeginDate().getTime());
            bean.setEndDateUtc(null == bean.getEndDate() ? null : bean.getEndDate().getTime());
            bean.setSurveyBeginDateUtc(null == bean.getSurveyBeginDate() ? null : bean.getSurveyBeginDate().getTime());
            bean.setSurveyEndDateUtc(null == bean.getSurveyEndDate() ? null : bean.getSurveyEndDate().getTime());
            bean.setCarportGroupId(0);
        });
        // The relation rows below take getId() from these same beans, so they carry whatever id
        // each bean holds after this insert.
        vehicleService.batchInsertCar(passList);
        List<CarGroupRel> carRelGroupBeans = new ArrayList<>();
        for (CarSurveyBean insertbean : passList){
            if(CollectionUtils.isNotEmpty(insertbean.getEntranceGroups())){
                insertbean.getEntranceGroups().stream().forEach(i -> {
                    String parkingLotId = i.getParkingLotId();//车场Id
                    List<String> groupIds = i.getEntranceGroupIds();
                    // An entrance group without a lot id or without group ids adds no relation
                    // rows.
                    if(StringUtil.isBlank(parkingLotId) || CollectionUtils.isEmpty(groupIds)){
                        return;
                    }
                    groupIds.forEach(f -> {
                        //登记车辆进出权限
                        CarGroupRel carRelGroupBean = new CarGroupRel();
                        carRelGroupBean.setCarId(insertbean.getId());
                        // Lot ids and group ids are parsed with Long.valueOf. A non-numeric id
                        // throws NumberFormatException at this point, after the cars have already
                        // been written.
                        carRelGroupBean.setParkingLotId(Long.valueOf(parkingLotId));
                        carRelGroupBean.setCarGroupId(Long.valueOf(f));
                        // An empty long-term flag counts as TrueFalse.FALSE.
                        carRelGroupBean.setEntranceLongTerm(StringUtil.isNotEmpty(i.getEntranceLongTerm()) ?
                                Integer.valueOf(i.getEntranceLongTerm()) : TrueFalse.FALSE.getIntCode());
                        // A long-term entrance ignores the parsed times. It runs from now to
                        // DateUtil.createByInterval(now, Calendar.YEAR, 10).
                        if(TrueFalse.TRUE.getIntCode() == carRelGroupBean.getEntranceLongTerm()){
                            Date now = new Date(System.currentTimeMillis());
                            Date tenYears = DateUtil.createByInterval(now.getTime(), Calendar.YEAR, 10);
                            carRelGroupBean.setBeginDateUtc(now.getTime());
                            carRelGroupBean.setBeginDate(now);
                            carRelGroupBean.setEndDateUtc(tenYears.getTime());
                            carRelGroupBean.setEndDate(tenYears);

                        }else {
                            // Stored times are read as epoch seconds from their first ten
                            // characters and then scaled to milliseconds. For example,
                            // "1234567890123" becomes 1234567890000, which drops the sub-second
                            // digits. A value of "-1" or null leaves the time null, and a string
                            // shorter than ten characters throws StringIndexOutOfBoundsException.
                            carRelGroupBean.setBeginDateUtc(!"-1".equals(i.getEntranceStartTime()) && null != i.getEntranceStartTime() ?
                                    (Long.parseLong(i.getEntranceStartTime().substring(0, 10)) * 1000) : null);//开始时间
                            carRelGroupBean.setBeginDate(!"-1".equals(i.getEntranceStartTime()) && null != i.getEntranceStartTime() ?
                                    new Date(Long.parseLong(i.getEntranceStartTime().substring(0, 10)) * 1000) : null);
                            carRelGroupBean.setEndDateUtc(!"-1".equals(i.getEntranceEndTime()) && null != i.getEntranceEndTime() ? (Long.parseLong(i.getEntranceEndTime().substring(0, 10)) * 1000) : null);//结束时间
                            carRelGroupBean.setEndDate(!"-1".equals(i.getEntranceEndTime()) && null != i.getEntranceEndTime() ? new Date(Long.parseLong(i.getEntranceEndTime().substring(0, 10)) * 1000) : null);

                        }
                        carRelGroupBeans.add(carRelGroupBean);
                    });
                 });
            }
            // By this point, survey group entries are id strings set by readAvailableData, so they
            // parse as longs; these rows carry no lot and no times.
            if(CollectionUtils.isNotEmpty(insertbean.getSurveyGroup())){
                insertbean.getSurveyGroup().stream().forEach(s -> {
                    CarGroupRel carRelGroupBean = new CarGroupRel();
                    carRelGroupBean.setCarId(insertbean.getId());
                    carRelGroupBean.setCarGroupId(Long.parseLong(s));   //插入车辆布控数据
                    carRelGroupBeans.add(carRelGroupBean);
                });
            }
        }
         // batchInsert runs only when at least one relation row was built.
         if(CollectionUtils.isNotEmpty(carRelGroupBeans)){
              carGroupRelMapper.batchInsert(carRelGroupBeans);
         }

        // addSurveyByCars receives every inserted bean, including beans without survey groups.
        carSurveyServiceImpl.addSurveyByCars(passList);
    }



    /**
     * Runs on the two lists from readAvailableData and moves further beans from passList to
     * unPassList, each with a message key. It first removes every copy of a plate that repeats
     * within passList, then rows whose owner is unknown or over the vehicle limit, then everything
     * past maxImport. Both lists are changed in place.
     */
    public void checkPersonIdData(List<CarSurveyBean> unPassList,List<CarSurveyBean> passList,int maxImport) {
        //对车牌去重
        List<String> plateNoList = passList.stream().map(e -> e.getPlateNo()).distinct().collect(Collectors.toList());
        //先判断车牌是否重复
        Map<String, List<CarSurveyBean>> plateNoMap =
                passList.stream().collect(Collectors.groupingBy(carSurveyBean -> carSurveyBean.getPlateNo()));

        if(CollectionUtils.isNotEmpty(plateNoList)){
            plateNoList.stream().forEach(platNo -> {
                // A plate seen more than once rejects every copy, not only the later ones; for
                // example, three rows with the same plate all move to unPassList.
                if(plateNoMap.get(platNo).size() > 1){
                    plateNoMap.get(platNo).stream().forEach(carSurveyBean -> {
                                carSurveyBean.setErrorMessage("import.column.error.plateRepeat");
                            });
                    //剔除导入重复的数据
                    passList.removeAll(plateNoMap.get(platNo));
                    unPassList.addAll(plateNoMap.get(platNo));
                }
            });
        }

        // Only rows with an owner id take part in the owner checks; rows without one pass them
        // untouched.
        List<String> personIdList = passList.stream().filter(e -> e.getOwnerId() != null).map(e -> e.getOwnerId()).distinct()
                .collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(personIdList) && CollectionUtils.isNotEmpty(passList)){
            // personMap is built after the plate removals, so rejected duplicates are not counted
            // toward an owner again.
            Map<String, List<CarSurveyBean>> personMap =  passList.stream().filter(e -> e.getOwnerId() != null).
                            collect(Collectors.groupingBy(carSurveyBean -> carSurveyBean.getOwnerId()));


            // Owner ids go to getPersonVehicleInfo in chunks of at most 100; for example, 250
            // owners make three calls of 100, 100 and 50 ids.
            List<List<String>> lists = Lists.partition(personIdList, 100);
            for (List<String> list : lists){
                List<PersonVehicleInfo> infos = vehicleMapper.getPersonVehicleInfo(list);
                if(CollectionUtils.isNotEmpty(infos)){
                    // cloneList starts as the whole chunk and loses each id that comes back, so
                    // the ids left over are owners the query did not return.
                    List<String> cloneList = new ArrayList<>();
                    cloneList.addAll(list);
                    //判断导入车牌所属的人车辆数是否超过授权
                    infos.forEach(personVehicleInfo -> {
                        //判断当前导入的车牌个数是否超过可导入个数
                        int exportSize = 100 - personVehicleInfo.getVehicleAmount();
                        // The limit is 100 vehicles per person, counted against getVehicleAmount.
                        // With a vehicleAmount of 98, exportSize is 2: of five rows for that
                        // person, the first two stay and the last three move to unPassList with
                        // the personNotExist key.
                        List<CarSurveyBean> exportBean = personMap.get(personVehicleInfo.getPersonId());
                        //超过则剔除导入
                        if(exportBean.size() > exportSize){
                            unPassList.addAll(exportBean.subList(exportSize,exportBean.size()));
                            exportBean.subList(exportSize,exportBean.size())
                                    .stream().forEach(bean -> { bean.setErrorMessage("import.column.error.personNotExist"); });
                            passList.removeAll(exportBean.subList(exportSize,exportBean.size()));
                        }
                        cloneList.remove(personVehicleInfo.getPersonId());
                    });
                     // Every row of an owner that the query did not return is rejected with
                     // personNotExist.
                     if(CollectionUtils.isNotEmpty(cloneList)){
                         cloneList.stream().forEach(personId -> {
                             unPassList.addAll(personMap.get(personId));
                             personMap.get(personId).stream().forEach(bean -> {
                                 bean.setErrorMessage("import.column.error.personNotExist");
                             });
                             passList.removeAll(personMap.get(personId));
                         });
                     }
                }else {
                    // An empty result rejects every row of every owner in the chunk.
                    list.stream().forEach(e -> {
                        unPassList.addAll(personMap.get(e));
                        personMap.get(e).stream().forEach(bean -> {
                            bean.setErrorMessage("import.column.error.personNotExist");
                        });
                        passList.removeAll(personMap.get(e));
                    });
                }
            }
        }


       // Rows past index maxImport are cut from the end; with maxImport 500 and 520 remaining
       // rows, the last 20 are rejected. The message key depends on the product type from
       // GlobalParamUtil.getProductType().
       if(maxImport < passList.size()){
           List<CarSurveyBean> beans = passList.subList(maxImport, passList.size());
           unPassList.addAll(beans);
           beans.stream().forEach(bean -> {
               if(GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_PRO){
                   bean.setErrorMessage("import.column.error.overSize");
               }else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_EXPRESS
                       || GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_ONEBOX ){
                   bean.setErrorMessage("import.column.error.overSize.express");
               }else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116 || GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2){
                   bean.setErrorMessage("import.column.error.overSize.7016");
               } else {
                   bean.setErrorMessage("import.column.error.overSize.4004");
               }

           });
           passList.removeAll(beans);
       }
    }

    public void readAvailableData(Sheet sheet,int beginFirst,int lastRead,List<CarSurveyBean> unPassList,
                                  List<CarSurveyBean> passList,List<CarGroup> groups,List<CarSurveyBean> existCarBeans,
                                  byte importSource, Map<String,String> codeAndNameMap,TimeZone clientTimeZone,
                                  List<String> allOrgNameList,List<String> functions){
        // Existing plates are upper-cased and trimmed, matching how both layouts store column 0,
        // so "abc 1" in the sheet and " ABC 1" on record compare equal.
        List<String> existPlateNo = existCarBeans.stream().map(e -> e.getPlateNo().toUpperCase(Locale.US).trim()).collect(Collectors.toList());
        //车辆布控组
        Map<String , Long> existVehicleSurveyGroup = groups.stream().filter(e -> VehicleTypeEnum.SURVEY.getType() == e.getType())
                .collect(Collectors.toMap(o -> o.getName().toLowerCase(Locale.US), CarGroup::getId, (v1, v2) -> v1));
        // beginFirst and lastRead are inclusive row indexes, and missing rows are skipped. Checks
        // run in a fixed order, and the first failure adds the bean to unPassList and skips the
        // rest for that row. codeAndNameMap is matched by organization name and code, and
        // functions holds the granted function point codes.
        for (int rowNumOfSheet = beginFirst; rowNumOfSheet <= lastRead; rowNumOfSheet++) {
            Row row = sheet.getRow(rowNumOfSheet);
            if (null != row) {
                CarSurveyBean bean = new CarSurveyBean();
                // Each row starts with the name of the organization cached under key "001", so the
                // organization name is set even when its cell is absent.
                PersonOrganization personOrganization = baseCache.hashGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), "001", PersonOrganization.class);
                String orgName = personOrganization.getOrgName();
                bean.setOrgName(orgName);
                // Default colour "100" and brand "-1" are set before any cell is read; the survey
                // layout keeps these when its lookups return null.
                bean.setCarColor("100");
                bean.setCarBrand("-1");
                // Cells are visited in column order, and setBeanProperties relies on it: column 10
                // reads the entrance groups built by column 9, and columns 12 and 13 read the
                // survey groups set by column 11.
                for (int cellNumOfRow = 0; cellNumOfRow < row.getLastCellNum(); cellNumOfRow++) {
                    Cell cell = row.getCell(cellNumOfRow);
                    if (null != cell) {
                        // The pattern is the literal pair "<>", so any cell containing those two
                        // characters marks the row with parityFailed.
                        String regEx = "<>";//匹配标签的正则表达式
                        Pattern p = Pattern.compile(regEx);
                        // importSource 0 selects the standard layout and 1 the survey layout. Any
                        // other value reads no cells, which leaves the plate empty, so the row is
                        // rejected with plateNumber.
                        if(0 == importSource){
                            setBeanProperties(bean, row, cellNumOfRow, p, clientTimeZone);
                        }else if (1 == importSource){
                            setSurveyBeanProperties(bean, row, cellNumOfRow, clientTimeZone);
                        }

                    }

                }
                // A row is dropped outright, into neither list, only when plate, colour and brand
                // are all empty.
                if(StringUtil.isEmpty(bean.getPlateNo())
                        && StringUtil.isEmpty(bean.getCarColor())
                        && StringUtil.isEmpty(bean.getCarBrand())){
                    continue;
                }else  if(StringUtil.isNotEmpty(bean.getErrorMessage())){
                    //错误信息只会有一个（不累加）
                    unPassList.add(bean);
                    continue;
                }else if (StringUtil.isEmpty(bean.getPlateNo())){
                    unPassList.add(bean);
                    bean.setErrorMessage("import.column.error.plateNumber");
                    continue;
                }else if (bean.getPlateNo().length() > 15){
                    unPassList.add(bean);
                    bean.setErrorMessage("import.column.error.plateNumber");
                    continue;
                }
                //校验数字与+——的格式
                String reg = "^[\\+\\-\\d]*$";
                Pattern pattern = Pattern.compile(reg);// 生成一个Pattern,同时编译一个正则表达式
                // An empty telephone becomes "", which the digits-plus-minus pattern accepts, so
                // only a non-empty value can fail. For example, "+1-234" passes, while "12a" or
                // any 21-character value fails.
                if(StringUtil.isEmpty(bean.getCompanyTelephone())){
                    bean.setCompanyTelephone("");
                }
                Matcher matcher = pattern.matcher(bean.getCompanyTelephone());
                if(bean.getCompanyTelephone().length() > 20 || !matcher.find()){
                    bean.setErrorMessage("export.column.error.parityFailed");
                    unPassList.add(bean);
                    continue;
                }else if(existPlateNo.contains(bean.getPlateNo())){
                    bean.setErrorMessage("import.column.error.plateRepeat");
                    unPassList.add(bean);
                    continue;
                }
                //导入车辆车牌不重复
                boolean newPlateNo = !existPlateNo.contains(bean.getPlateNo());
                // From here on the plate counts as taken for later rows, even if this row fails a
                // check that follows.
                existPlateNo.add(bean.getPlateNo());
                if(StringUtil.isEmpty(bean.getOrgName())){
                    unPassList.add(bean);
                    bean.setErrorMessage("import.column.error.personOrgNotExist");
                    continue;
                }
                //校验组织是否存在
                String[] name = bean.getOrgName().split("/");//取出最后组织名称
                //如果不存在该组织，属于校验不通过数据
                if(!allOrgNameList.contains(name[name.length-1])){
                    unPassList.add(bean);
                    bean.setErrorMessage("import.column.error.personOrgNotExist");
                    continue;
                }
                //校验组织是否存在结束
                String code = null;
                //判断组织是否有权限读取
                boolean isAuthority = false;
                // Authority needs an entry whose name equals the last segment and whose code has
                // three characters per level; for the three-level "Root/Dept/Team", a matching
                // code must be nine characters long. When several entries qualify, code keeps
                // being overwritten, and the loop stops early only at an entry whose source is the
                // platform value. Otherwise the last qualifying code is the one kept.
                for(Map.Entry<String, String> entry : codeAndNameMap.entrySet()) {
                    if(name[name.length-1].equals(entry.getValue())){
                        String orgCode = entry.getKey();//取出当前用户拥有的组织权限code
                        //处理：因为codeAndNameMap有可能会有重复的名称值的存在，例如三级组织（java/a/b）,为了精确只取三级组织，对比名字是否相同同时对比code的长度是否相同
                        //如果相同则说明有权限读取
                        if (orgCode.length()/3 == name.length) {
                            isAuthority = true;
                            code = orgCode;
                            String source = acPersonMapper.getPersonOrgSourceByCode(orgCode);
                            //如果当前父组织来自于账号系统，跳过判断直接break，否则继续往下判断
                            if(StringUtil.isNotEmpty(source) && PersonSourceEnum.PLAT_FORM.getStrCode().equals(source)){
                                break;
                            }
                        }
                    }
                }
                //如果没有权限读取
                if(!isAuthority){
                    unPassList.add(bean);
                    bean.setErrorMessage("import.column.error.personOrgNotAuthority");
                    continue;
                }

                // The chosen code is merged by PersonOrgUtil.mergerOrgWithColon, and the result is
                // what the owner check below compares with the person's organization codes.
                bean.setOrgCode(PersonOrgUtil.mergerOrgWithColon(Collections.singletonList(code)));//过滤权限后的组织code，设值
               if(CollectionUtils.isNotEmpty(bean.getSurveyGroup())){
                   // Survey groups on a new plate need the survey-group configuration function.
                   // Missing survey dates default to now and to createByInterval(now, Calendar.YEAR, 10).
                   if(newPlateNo && !functions.contains(BuzFunAuthEnum.VEHICLE_SURVRY_GROUP_CONFIG.getFunctionPointCode())){
                     unPassList.add(bean);
                     bean.setErrorMessage("import.column.error.surveyNoPower");
                     continue;
                   }
                   if(bean.getSurveyBeginDate() == null){
                       bean.setSurveyBeginDate(new Date());
                   }
                   if(bean.getSurveyEndDate() == null){
                       bean.setSurveyEndDate(DateUtil.createByInterval(System.currentTimeMillis(), Calendar.YEAR, 10));
                   }
               }
                // Entrance groups on a new plate need the parking-lot configuration function; rows
                // without entrance groups skip this check.
                if(CollectionUtils.isNotEmpty(bean.getEntranceGroups()) && newPlateNo
                        && !functions.contains(BuzFunAuthEnum.VEHICLE_PARKING_LOT_CONFIG.getFunctionPointCode())){
                   unPassList.add(bean);
                   bean.setErrorMessage("import.column.error.vehicleNoPower");
                   continue;
                }
                // Names are matched case-sensitively against all groups. isExist becomes true if
                // at least one name matches, and only groups of type 3 add their id to
                // copySurveyIds. Every collected id must then appear among the keys of
                // codeAndNameMap, or the row is rejected with vehicleSurveyOrgNotAuthority.
                if(CollectionUtils.isNotEmpty(bean.getSurveyGroup())){
                    List<String> importSurveys = bean.getSurveyGroup();//导入的车辆布控组数据
                    List<String> copySurveyIds = new ArrayList<>(10);
                    boolean isExist = false;
                    for(String s : importSurveys){
                        for(CarGroup carGroup : groups){
                            if(s.equals(carGroup.getName())){
                                isExist = true;
                                if(carGroup.getType() == 3){
                                    copySurveyIds.add(String.valueOf(carGroup.getId()));
                                }
                                break;
                            }
                        }
                    }
                    if(!isExist){
                        unPassList.add(bean);
                        bean.setErrorMessage("import.column.error.groupNotExist");
                        continue;
                    }
                    if(isExist){
                        Set<String> authoritySurveyIds = codeAndNameMap.keySet();
                        if(!authoritySurveyIds.containsAll(copySurveyIds)){
                            unPassList.add(bean);
                            bean.setErrorMessage("import.column.error.vehicleSurveyOrgNotAuthority");
                            continue;
                        }
                    }
                }
                 // An owner id must resolve through acPersonMapper, and when an organization code
                 // is set it must appear in that person's getOrgCodes().
                 if(bean.getOwnerId() != null){
                     AcPersonBean acPersonBean = acPersonMapper.findByPersonId(bean.getOwnerId())    ;
                     if(acPersonBean == null){
                         unPassList.add(bean);
                         bean.setErrorMessage("import.column.error.personNotExist");
                         continue;
                     }
                     //判断车辆所属组织是否等于车辆所属人组织，如果车辆所属组织不在车辆所属人的组织范围内则校验不通过
                     if(bean.getOrgCode() != null &&  !acPersonBean.getOrgCodes().contains(bean.getOrgCode())){
                         unPassList.add(bean);
                         bean.setErrorMessage("import.column.error.vehicleOrgNotConsistenceWithPersonOrg");
                         continue;
                     }
                }

                // The dates are checked only when both are set, and the row is rejected when
                // DateUtil.compareTime of begin against end returns 0 or more.
                if(bean.getSurveyBeginDate() != null && bean.getSurveyEndDate() != null && DateUtil.compareTime(bean.getSurveyBeginDate(), bean.getSurveyEndDate()) > - 1){
                    bean.setErrorMessage("import.column.vehicle.arming.error.date");
                    unPassList.add(bean);
                    continue;
                }
                // Names are turned into ids through existVehicleSurveyGroup, which holds only
                // SURVEY-type groups keyed by lower-cased name, so this lookup ignores case; when
                // names collide, the first group's id is kept. The first unknown name stops the
                // loop and rejects the row. A list whose first entry is empty is left as names.
                if(CollectionUtils.isNotEmpty(bean.getSurveyGroup()) && StringUtil.isNotEmpty(bean.getSurveyGroup().get(0))){
                    List<String> SurveyIds = new ArrayList<>();
                    List<String> SurveyErrorGroup = new ArrayList<>();
                    for(String s : bean.getSurveyGroup()){
                        if(existVehicleSurveyGroup.get(s.toLowerCase(Locale.US)) == null){
                            SurveyErrorGroup.add(s);
                            break;
                        }
                        SurveyIds.add(String.valueOf(existVehicleSurveyGroup.get(s.toLowerCase(Locale.US))));
                    }
                    if(CollectionUtils.isNotEmpty(SurveyErrorGroup)){
                        bean.setErrorMessage("import.column.error.groupNotExist");
                        unPassList.add(bean);
                        continue;
                    }
                    // From here on, the survey group list holds id strings, which
                    // batchInsertVehicle parses with Long.parseLong.
                    bean.setSurveyGroup(SurveyIds);
                }
                // Only a row that passed every check above reaches passList.
                passList.add(bean);
            }
        }

    }


    /**
     * Parses one cell of the standard layout into bean; columns 0 to 13 are handled and other
     * columns are ignored. Any exception inside is caught and becomes the dataFormat key. Each
     * call handles a single cell, so a failure in one column does not stop the later columns of
     * the same row.
     */
    private void setBeanProperties(CarSurveyBean bean, Row row, int cellNumOfRow, Pattern p,TimeZone clientTimeZone) {
        try {
            // A cell containing "<>" marks the row, but parsing continues, so the cell's value is
            // still stored.
            if( p.matcher(getStringValue(row.getCell(cellNumOfRow))).find()){
                bean.setErrorMessage("export.column.error.parityFailed");
            }
            switch (cellNumOfRow) {
                case 0:    //车牌号码
                    bean.setPlateNo(getStringValue(row.getCell(cellNumOfRow)).toUpperCase(Locale.US).trim());
                    break;
                case 1:    //所属组织
                    String val = getStringValue(row.getCell(cellNumOfRow));
                    // An empty organization cell falls back to the name of the organization cached
                    // under "001".
                    PersonOrganization personOrganization = baseCache.hashGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), "001", PersonOrganization.class);
                    String orgName = personOrganization.getOrgName();
                    bean.setOrgName(StringUtil.isEmpty(val) ? orgName : val);
                    break;
                case 2:    //车身颜色
                    String val2 = getKeyFromValue(getStringValue(row.getCell(cellNumOfRow)),carColorMap);
                    // When getKeyFromValue yields an empty value, the colour falls back to "100";
                    // the brand below falls back to "-1" in the same way.
                    bean.setCarColor(StringUtil.isEmpty(val2) ? "100" : val2);
                    break;
                case 3:    //车辆品牌
                    String val3 = getKeyFromValue(getStringValue(row.getCell(cellNumOfRow)),carBrandMap);
                    bean.setCarBrand(StringUtil.isEmpty(val3) ? "-1" : val3);
                    break;
                case 4:    //备注
                    // Memo text is cut to its first 255 characters, and an empty cell stores ""
                    // rather than null.
                    if(StringUtil.isNotEmpty(getStringValue(row.getCell(cellNumOfRow)))){
                        bean.setMemo(getStringValue(row.getCell(cellNumOfRow)).length() > 255 ?
                                getStringValue(row.getCell(cellNumOfRow)).substring(0,255):getStringValue(row.getCell(cellNumOfRow))) ;
                    }else {
                        bean.setMemo("");
                    }
                    break;
                case 5:    //所属公司
                    String affiliatedCompany = getStringValue(row.getCell(cellNumOfRow));
                    bean.setAffiliatedCompany(affiliatedCompany);
                    // Company text over 255 characters keeps only the first 255; the owner-company
                    // column below does the same.
                    if(StringUtil.isNotEmpty(affiliatedCompany) && affiliatedCompany.length() > 255){
                        bean.setAffiliatedCompany(affiliatedCompany.substring(0,255));
                    }
                    break;
                case 6:    //车辆所属人(公司名)
                    String companyOwner = getStringValue(row.getCell(cellNumOfRow));
                    bean.setCompanyOwner(companyOwner);
                    if(StringUtil.isNotEmpty(companyOwner) && companyOwner.length() > 255){
                        bean.setCompanyOwner(companyOwner.substring(0,255));
                    }
                    break;
                case 7:    //公司电话
                    // The telephone is stored unchecked; readAvailableData later applies the
                    // 20-character limit and the digits-plus-minus rule.
                    String companyTelephone = getStringValue(row.getCell(cellNumOfRow));
                    bean.setCompanyTelephone(companyTelephone);
                    break;
                case 8:    //车辆所属人
                    if(StringUtil.isNotEmpty(getStringValue(row.getCell(cellNumOfRow)))){
                        // An empty cell leaves ownerId null, so the owner checks in
                        // readAvailableData and checkPersonIdData skip this row.
                        bean.setOwnerId(getStringValue(row.getCell(cellNumOfRow)));
                    }
                    break;
                case 9: //车辆分组(进出权限组)
                    String entryCars = getStringValue(row.getCell(cellNumOfRow));
                    // An empty cell returns from the method and leaves entrance groups null;
                    // column 10 then finds no groups and does nothing.
                    if(StringUtil.isEmpty(entryCars))return;
                    bean.setEntranceGroupCars(entryCars);
                    //数据格式处理（车场名1(车辆组名1,车辆组名2),车场名2(车辆组名2,车辆组名4)）
                    List<String> entranceGroupString = new ArrayList<>(Arrays.asList(entryCars.replace("；",";").split(";")));
                    // Segments are split on ";" after full-width semicolons are normalized, so
                    // "North(A,B);South(C)" yields "North(A,B)" and "South(C)".
                    List<EntranceVehicleGroup> entranceGroups = new ArrayList<>();
                    entranceGroupString.forEach(i -> {
                        try {
                              EntranceVehicleGroup entranceVehicleGroup = new EntranceVehicleGroup();
                              // Dropping the last character removes the closing bracket of either
                              // width, and the opening bracket is normalized before the split:
                              // "North(A,B)" becomes the lot "North" with the names "A" and "B". A
                              // segment with no bracket has no second element and throws, which
                              // the catch turns into dataFormat.
                              String[] parkingAndGroupNames = i.substring(0,i.length() - 1).replace("（","(").split("\\(");
                              String parkingName = parkingAndGroupNames[0];//车场名称
                              String[] groupNames = parkingAndGroupNames[1].replace("，",",").split(",");//车辆名称集合
                              String parkingLotId = parkingLotNameAndIdMap.get(parkingName);//车场id
                               // An unknown lot name drops the segment silently. An unknown group
                               // name drops only that name, and a segment left with no known group
                               // is dropped as well.
                               if(StringUtil.isBlank(parkingLotId)){
                                    return;
                               }
                              List<String> groupIds = new ArrayList<>();
                              Arrays.stream(groupNames).forEach(f -> {
                                    // Group ids are looked up by the lot name, a hyphen and the
                                    // group name, for example "North-A".
                                    String groupId = groupNameAndIdMap.get(parkingName.concat("-").concat(f));
                                    if(StringUtil.isBlank(groupId)){
                                        return;
                                    }
                                 groupIds.add(groupId);
                              });
                              if(CollectionUtils.isEmpty(groupIds)){
                                  return;
                              }
                              entranceVehicleGroup.setParkingLotId(parkingLotId);
                              entranceVehicleGroup.setEntranceGroupIds(groupIds);
                              entranceGroups.add(entranceVehicleGroup);
                        }catch (Exception e){
                            bean.setErrorEntranceGroups(entryCars);
                            bean.setErrorMessage("export.column.error.dataFormat");
                        }
                    });
                    bean.setEntranceGroups(entranceGroups);
                    break;
                case 10://有效时间
                    // Depends on column 9 having run first for this row; when there are no
                    // entrance groups, the time cell is ignored.
                    List<EntranceVehicleGroup> timeEntranceGroups = bean.getEntranceGroups();
                    if(CollectionUtils.isEmpty(timeEntranceGroups))break;
                    String entryDate = getStringValue(row.getCell(cellNumOfRow));
                    // These defaults, now until ten years later by DateUtil.createByInterval with
                    // long-term 1, go to every group that has no time of its own. A general time
                    // segment replaces them and sets long-term to 0.
                    Long startTime = new Date().getTime();
                    Long endTime =  DateUtil.createByInterval(System.currentTimeMillis(), Calendar.YEAR, 10).getTime();
                    Integer entranceLongTerm = 1;
                    // An empty cell applies the defaults to each group that has no start time yet.
                    if(StringUtil.isEmpty(entryDate)){
                        for(EntranceVehicleGroup i : timeEntranceGroups){
                            if(StringUtil.isBlank(i.getEntranceStartTime())){
                                i.setEntranceStartTime(String.valueOf(startTime));
                                i.setEntranceEndTime(String.valueOf(endTime));
                                i.setEntranceLongTerm(String.valueOf(entranceLongTerm));
                            }
                        }
                        break;
                    }
                    bean.setEntranceGroupDates(entryDate);
                    // Collectors.toMap throws IllegalStateException when column 9 named the same
                    // lot twice. The outer catch then sets dataFormat, and no group gets its times
                    // from this column.
                    Map<String,EntranceVehicleGroup> entranceVehicleGroupMap =  timeEntranceGroups.stream()
                            .collect(Collectors.toMap(EntranceVehicleGroup::getParkingLotId, o -> o));
                    // Segments are split on ";" after full-width semicolons are normalized, as in
                    // column 9.
                    List<String> timeString = new ArrayList<>(Arrays.asList(entryDate.replace("；",";").split(";")));
                    for(String i : timeString){
                        try {
                            // A segment "North(start_end)" targets one lot, while "(start_end)"
                            // splits into an empty name and the time and sets the general time.
                            // The last character is dropped first, as in column 9.
                            String[] parkingNameAndTimes = i.substring(0, i.length() - 1).replace("（", "(").split("\\(");
                            //默认情况取通用时间
                            String parkingName = null;
                            String time = null;
                            if(parkingNameAndTimes.length == 1){
                                time = parkingNameAndTimes[0];
                            }else {
                                parkingName = parkingNameAndTimes[0];
                                time = parkingNameAndTimes[1];
                            }
                            //开始时间-结束时间
                            String[] times = time.replace("_","-").split("-");
                            // Underscores become hyphens and the text is split on hyphens; the
                            // first two pieces are parsed with DateUtil.DEFAULT_DATE_TIME_EN as
                            // start and end.
                            Long timeStartTime = DateUtil.getDatetime(times[0], DateUtil.DEFAULT_DATE_TIME_EN).getTime();//开始时间
                            Long timeEndTime = DateUtil.getDatetime(times[1], DateUtil.DEFAULT_DATE_TIME_EN).getTime();//结束时间
                            // A start later than its end skips the segment without an error, so
                            // its groups keep the general values.
                            if(timeStartTime - timeEndTime > 0){
                                continue;
                            }
                            Integer timeEntranceLongTerm = 0;
                            // A blank lot name replaces the general values instead of setting a
                            // single group; when several such segments appear, the last one is in
                            // effect.
                            if(StringUtil.isBlank(parkingName)){
                                startTime = timeStartTime;
                                endTime = timeEndTime;
                                entranceLongTerm = timeEntranceLongTerm;
                                continue;
                            }
                            String parkingLotId = parkingLotNameAndIdMap.get(parkingName);
                            // Lots not found by name, or not among this row's entrance groups, are
                            // skipped without an error.
                            if(StringUtil.isBlank(parkingLotId) || !entranceVehicleGroupMap.containsKey(parkingLotId)){
                                continue;
                            }
                             EntranceVehicleGroup entranceVehicleGroup = entranceVehicleGroupMap.get(parkingLotId);
                            entranceVehicleGroup.setEntranceStartTime(String.valueOf(timeStartTime));
                            entranceVehicleGroup.setEntranceEndTime(String.valueOf(timeEndTime));
                            entranceVehicleGroup.setEntranceLongTerm(String.valueOf(timeEntranceLongTerm));
                        }catch (Exception e){
                            bean.setErrorEntranceBeginDate(entryDate);
                            bean.setErrorMessage("export.column.error.dataFormat");
                        }
                    }
                    // Groups without their own time now take the general values, which are the
                    // defaults unless a general segment replaced them.
                    for(EntranceVehicleGroup i : timeEntranceGroups){
                        if(StringUtil.isBlank(i.getEntranceStartTime())){
                            i.setEntranceStartTime(String.valueOf(startTime));
                            i.setEntranceEndTime(String.valueOf(endTime));
                            i.setEntranceLongTerm(String.valueOf(entranceLongTerm));
                        }
                    }
                    break;
                case 11://车辆布控组
                    String SurveyCars = getStringValue(row.getCell(cellNumOfRow));
                    // The raw text is kept for the error report, and the list is then split on
                    // commas, full-width ones included.
                    bean.setErrorSurveyGroups(SurveyCars);
                    bean.setSurveyGroup(StringUtil.isEmpty(SurveyCars) ? null :
                            new ArrayList<>(Arrays.asList(SurveyCars.replace("，",",").split(","))));
                    break;
                case 12://布控开始时间
                    Date SurveyDate = getDateValue(row.getCell(cellNumOfRow), clientTimeZone);
                    // Text that getDateValue cannot turn into a date marks dataFormat; an empty
                    // cell is not an error.
                    if(SurveyDate == null && StringUtil.isNotEmpty(getStringValue(row.getCell(cellNumOfRow)))){
                        bean.setErrorSurveyBeginDate(getStringValue(row.getCell(cellNumOfRow)));
                        bean.setErrorMessage("export.column.error.dataFormat");
                        break;
                    }
                    // The date is stored only when column 11 gave survey groups, with now as the
                    // default.
                    if(CollectionUtils.isNotEmpty(bean.getSurveyGroup())){
                        bean.setSurveyBeginDate(SurveyDate == null ? new Date() : SurveyDate);
                    }

                    break;
                case 13://布控结束时间
                    Date SurveyEndDate = getDateValue(row.getCell(cellNumOfRow), clientTimeZone);
                    if(SurveyEndDate == null && StringUtil.isNotEmpty(getStringValue(row.getCell(cellNumOfRow)))){
                        bean.setErrorSurveyEndDate(getStringValue(row.getCell(cellNumOfRow)));
                        bean.setErrorMessage("export.column.error.dataFormat");
                        break;
                    }
                    // As with the begin date, it is stored only with survey groups and defaults to
                    // ten years from now.
                    if(CollectionUtils.isNotEmpty(bean.getSurveyGroup())){
                        bean.setSurveyEndDate(SurveyEndDate == null ?
                                DateUtil.createByInterval(System.currentTimeMillis(),
                                        Calendar.YEAR, 10) : SurveyEndDate);
                    }
                    break;
                default:
                    break;
            }

        }catch (Exception e) {
            // For column 4, the raw text is also copied into errorPersonId before the dataFormat
            // key is set.
            if(cellNumOfRow == 4) {
                bean.setErrorPersonId(getStringValue(row.getCell(cellNumOfRow)));
            }
            bean.setErrorMessage("export.column.error.dataFormat");
        }
    }




    /**
     * Parses one cell of the survey layout, where columns 0 to 7 hold plate, colour, brand, memo,
     * owner, survey groups and the two survey dates. Unlike setBeanProperties it has no catch, so
     * an exception here propagates out of readAvailableData.
     */
    private void setSurveyBeanProperties(CarSurveyBean bean, Row row, int cellNumOfRow,TimeZone clientTimeZone) {
        switch (cellNumOfRow) {
            case 0:    //车牌号码
                bean.setPlateNo(getStringValue(row.getCell(cellNumOfRow)).toUpperCase(Locale.US).trim());
                break;
            case 1:    //车身颜色
                String val2 = getKeyFromValue(getStringValue(row.getCell(cellNumOfRow)),carColorMap);
                // A null lookup keeps the colour "100" and brand "-1" that readAvailableData set.
                if(null != val2){
                    bean.setCarColor(val2);
                }
                break;
            case 2:    //车辆品牌
                String val3 = getKeyFromValue(getStringValue(row.getCell(cellNumOfRow)),carBrandMap);
                if(null != val3){
                    bean.setCarBrand(val3);
                }
                break;
            case 3:    //备注
                // The memo is upper-cased and is not cut to 255 characters in this layout.
                bean.setMemo(getStringValue(row.getCell(cellNumOfRow)).toUpperCase(Locale.US));
                break;
            case 4:    //车辆所属人
                if(StringUtil.isNotEmpty(getStringValue(row.getCell(cellNumOfRow)))){
                    bean.setOwnerId(getStringValue(row.getCell(cellNumOfRow)));
                }
                break;
            case 5:    //布控组
                String SurveyCars = getStringValue(row.getCell(cellNumOfRow));
                // Only ASCII commas split the names, and an empty string yields a list holding one
                // empty name.
                bean.setSurveyGroup(SurveyCars == null ? null : new ArrayList<>(Arrays.asList(SurveyCars.split(","))));
                break;
            case 6://布控开始时间
                Date SurveyDate = getDateValue(row.getCell(cellNumOfRow), clientTimeZone);
                // The begin date falls back to the current time and the end date to
                // createByInterval(now, Calendar.YEAR, 10) when the cell is missing or unparseable.
                bean.setSurveyBeginDate(SurveyDate == null ? new Date() : SurveyDate);
                break;
            case 7://布控结束时间
                Date SurveyendDate = getDateValue(row.getCell(cellNumOfRow), clientTimeZone);
                bean.setSurveyEndDate(SurveyendDate == null ?
                        DateUtil.createByInterval(System.currentTimeMillis(), Calendar.YEAR, 10) : SurveyendDate);
                break;
            default:
                break;
        }
    }


    public Map<String, String> getCarColorMap() {
        return carColorMap;
    }


    public Map<String, String> getCarBrandMap() {
        return carBrandMap;
    }

    /**
     * Replaces the colour dictionary that both layouts pass to getKeyFromValue; setCarBrandMap
     * does the same for brands.
     */
    public void setCarColorMap(Map<String, String> carColorMap) {
        this.carColorMap = carColorMap;
    }

    public void setCarBrandMap(Map<String, String> carBrandMap) {
        this.carBrandMap = carBrandMap;
    }
}
