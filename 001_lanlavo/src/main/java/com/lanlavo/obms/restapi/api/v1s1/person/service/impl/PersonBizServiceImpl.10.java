package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.OperateResultEnum;
import com.lanlavo.common.importExport.util.ExcelUtils;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.GlobalParamUtil;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.commons.util.ZipUtils;
import com.lanlavo.obms.car.domain.ExportVehicleListRecord;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.log.LogProcessor;
import com.lanlavo.obms.log.type.LogContentEnum;
import com.lanlavo.obms.message.eventnotify.handler.visitor.PersonInfoEventNotify;
import com.lanlavo.obms.message.eventnotify.info.visitor.ExportMsgInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureAccessInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.google.common.base.CharMatcher;

import jakarta.annotation.Resource;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

/**
 * 人员业务服务实现：人员导出、导入标题校验、导入行解析及人员查询。
 */
@Service
public class PersonBizServiceImpl implements PersonBizService {
  
  
  //~ Fields -----------------------------------------------------------------------------------
  
  private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();
  
  @Resource
  private PersonService personService;
  
  @Resource
  private PersonDao personDao;
  
  @Resource
  private I18nUtil i18nUtil;
  
  @Resource
  private AuthorityTaskService authorityTaskService;
  
  /**
   * Keyed by the per-export session key created in exportPersonInfo.
   */
  private Map<String, Map<String, String>> orgFullNameMap = new HashMap<>();
  
  //~ Methods ----------------------------------------------------------------------------------
  
  
  @Override
  public void exportPersonInfo(String fileName, List<String> orgCodeList, List<String> personIdList,
                               String hasSub, String password, String isExportImage, String exportRange,
                               String start, String total, Locale locale, String displayTimezoneOffset,
                               PersonInfoEventNotify personExportEventNotify, ExportMsgInfo importExportMsgVo,
                               Timezone timeZone, List<String> authoritiedPersonOrgList, Long userId) {
    // 开启照片的情况下，按照每次1000进行返回列表
    int batchSize = "1".equals(isExportImage) ? 1000 : 5000;
    // Row cap per export: 100000 for DssPro, DSS_7116 and DSS_7016S2, otherwise 5000. Page mode
    // always loops up to this cap, and ID mode truncates to it.
    int maxRecordSize = (ProductTypeEnum.isDssPro()
                        || GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116
                        || GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2)
                        ? 100000 : 5000;
    // 开启图片的情况下最大图片导出数量
    int maxRecordWithPic = 1000;
    // Declared outside the try so that the finally block can close them.
    InputStream is = null;
    OutputStream os = null;
    String picExportPath = null;
    // 本次导出的机构全称缓存会话键，导出结束后移除
    String orgFullNameSession = "" + System.currentTimeMillis();
    try {
      picExportPath = Constants.projectPath + "upload" + File.separator + "temp" + File.separator
                      + DateUtil.getDate(new Date()) + File.separator
                      + ExportFileUtils.getExportFileUserFolder(userId) + File.separator + "obms"
                      + File.separator + "person" + File.separator + "export" + File.separator
                      + fileName;
      String targetExportPath = Constants.projectPath + "upload" + File.separator + "temp" + File.separator
          + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId)
          + File.separator + "obms" + File.separator + "person" + File.separator + "export" + File.separator;
      String picPath = Constants.projectPath;
      // This template file is also the target the finished workbook is saved to.
      File exportFile = getExportPersonTemplateFile(fileName, 0, 0, locale, userId);
      is = new FileInputStream(exportFile);
      XSSFWorkbook workbook = new XSSFWorkbook(is);
      // Streaming workbook keeps only 100 rows in memory. Rows written through it are flushed to
      // temporary files until dispose().
      SXSSFWorkbook sxssfWorkbook = new SXSSFWorkbook(workbook, 100);
      AtomicInteger usedPicSize = new AtomicInteger(0);
      // 存放人员分组名称
      Map<String, String> groupNameMap = new HashMap<>();
      // Group names are resolved once per export in the caller's locale and reused for every
      // batch.
      groupNameMap.put("group.surveyGroup.name",
              ResourceBundleUtil.messageFormat("group.surveyGroup.name", locale));
      groupNameMap.put("group.entranceGroup.normal",
              ResourceBundleUtil.messageFormat("group.entranceGroup.normal", locale));
      groupNameMap.put("group.entranceGroup.vip",
              ResourceBundleUtil.messageFormat("group.entranceGroup.vip", locale));
      groupNameMap.put("group.entranceGroup.blockList",
              ResourceBundleUtil.messageFormat("group.entranceGroup.blockList", locale));
      
      // 获取车身颜色，车辆品牌
      Map<String, String> carColorNameMap = getAvailableMap(com.lanlavo.commons.constants.Constants.DICT_CAR_COLOR, locale);
      Map<String, String> carBrandNameMap = getAvailableMap(com.lanlavo.commons.constants.Constants.DICT_CAR_BRAND, locale);
      //获取国籍ID到名称的映射
      Map<String, String> countryIdNameMap = getAvailableMap(com.lanlavo.commons.constants.Constants.DICT_TYPE_NATIONALITY, locale);
      
      List<List<String>> dataList;
      // 0-按分页，1-按ID，2-按范围
      int count = 0;
      int num;
      int yushu;
      int maxTurn = 0;
      List<String> subIdList;
      switch (exportRange) {
        case "0":
          // 按分页
          count = maxRecordSize;
          // Page mode asks for maxRecordSize rows in full batches and stops at the first empty
          // page. For example, 100000 / 1000 with images gives 100 pages, and 5000 / 5000 without
          // images gives 1.
          num = count / batchSize;
          for (int i = 0; i < num; i++) {
            // Progress runs from 10 to 90 across the batches, e.g. num = 20 gives 14 after the
            // first page and 90 after the last.
            importExportMsgVo.setProcessRatio("" + ((80 * (i + 1) / num) + 10));
            personExportEventNotify.notifyExportProcess(importExportMsgVo);
            // 未开启图片，或者开启图片但是图片数量未超限制
            if (!"1".equals(isExportImage) || usedPicSize.get() <= maxRecordWithPic) {
              PageRequest pageRequest = new PageRequest();
              Map<String, Object> filterMap = new HashMap<>();
              pageRequest.setFilters(filterMap);
              pageRequest.setPageNum(i + 1);
              pageRequest.setPageSize(batchSize);
              filterMap.put("orgCodeList", orgCodeList);
              //分页获取id
              logger.error("===time1:"+ LocalDateTime.now());
              dataList = null;
              // DssPro fetches a page of IDs first and then loads those persons. The other branch
              // loads persons directly and derives the IDs only for the vehicle lookup.
              if (ProductTypeEnum.isDssPro()) {
                List<String> personIdPage = personDao.getPersonIdPage(pageRequest);
                if (personIdPage == null || personIdPage.size() == 0) {
                  // This break leaves the for loop, not the switch, so an empty page ends the
                  // paging early.
                  break;
                }
                if(personIdPage.size()!=0){
                  //根据id查询人员信息
                  List<Person> pageList = personService.findPersonByIds(personIdPage, 2);
                  List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(personIdPage);
                  Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                          getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                  dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                             pageList, batchSize, usedPicSize, maxRecordWithPic,
                                             orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                  personIdPage = null;
                  pageList = null;
                }
              } else {
                List<Person> pageList = personService.findPersonByPage(pageRequest, 2);
                if (pageList == null || pageList.size() == 0) {
                  break;
                }
                List<String> personIdPage =pageList.stream().map(Person::getPersonId).collect(Collectors.toList());
                List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(personIdPage);
                Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                        getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                             pageList, batchSize, usedPicSize, maxRecordWithPic,
                                             orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                pageList = null;
              }
              if (dataList != null && dataList.size() != 0) {
                // Each batch is placed by its offset, with data starting at row 3. For example,
                // batch i = 2 with batchSize 1000 starts at row 2003.
                ExcelUtils.writeExcelFromRowIndex(sxssfWorkbook, dataList, i * batchSize + 3);
              }
              dataList = null;
              // Any interruption during this pause throws InterruptedException, which aborts the
              // export through the catch block.
              Thread.sleep(1);
            }
          }
          break;
        // 按ID
        case "1":
          count = personIdList.size();
          if (count > maxRecordSize) {
            count = maxRecordSize;
          }
          if (count > 0) {
            num = count / batchSize;
            yushu = count % batchSize;
            // 如果能正好整除，直接赋值，如果不能正好整除说明多取了一次。
            maxTurn = (yushu == 0) ? num : num + 1;
            for (int i = 0; i < maxTurn; i++) {
              importExportMsgVo.setProcessRatio("" + ((80 * (i + 1) / maxTurn) + 10));
              personExportEventNotify.notifyExportProcess(importExportMsgVo);
              if (!"1".equals(isExportImage) || usedPicSize.get() <= maxRecordWithPic) {
                // Turns before num take a full batch, and turn num takes only the remainder:
                // [0,1000), [1000,2000), [2000,2500). When yushu is 0, i never reaches num. IDs
                // past the capped count are never read.
                subIdList = personIdList.subList(i * batchSize,
                                                 (i != num ? (i * batchSize + batchSize)
                                                  : (i * batchSize + yushu)));
                List<Person> pageList = personService.findPersonByIds(subIdList, 2);
                List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(subIdList);
                Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                        getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                             pageList, batchSize, usedPicSize, maxRecordWithPic,
                                             orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                pageList = null;
                if (dataList != null && dataList.size() != 0) {
                  ExcelUtils.writeExcelFromRowIndex(sxssfWorkbook, dataList, i * batchSize + 3);
                }
                dataList = null;
                Thread.sleep(1);
              }
            }
          }
          break;
        // 范围
        case "2":
          // Non-numeric start or total throws here and ends in the failure branch below.
          int totalNum = Integer.parseInt(total);
          int startNum = Integer.parseInt(start);
          Map<String, Object> tmpMap = new HashMap<>();
          tmpMap.put("orgCodeList", orgCodeList);
          count = personDao.getPersonCount(tmpMap);
          // start is 1-based. A start beyond the person count gives -1, which skips both the loop
          // and the workbook write.
          if (startNum > count) {
            count = -1;
          } else if (startNum + totalNum > count) {
            // Range is clipped to the remaining people. For example, 12000 people, start 11001 and
            // total 5000 give 1000 rows.
            count = count - startNum + 1;
          } else {
            count = totalNum;
          }
          if (count > 0) {
            num = count / batchSize;
            yushu = count % batchSize;
            // 如果能正好整除，直接赋值，如果不能正好整除说明多取了一次。
            maxTurn = (yushu == 0) ? num : num + 1;
            for (int i = 0; i < maxTurn; i++) {
              importExportMsgVo.setProcessRatio("" + ((80 * (i + 1) / maxTurn) + 10));
              personExportEventNotify.notifyExportProcess(importExportMsgVo);
              if (!"1".equals(isExportImage) || usedPicSize.get() <= maxRecordWithPic) {
                Map<String, Object> map = new HashMap<>();
                // Converts the 1-based start to a 0-based offset for this batch.
                map.put("startNo", i * batchSize + startNum - 1);
                // Same full-batch/remainder split as the ID mode.
                map.put("num", i != num ? batchSize : yushu);
                map.put("orgCodeList", orgCodeList);
                map.put("containChild", hasSub);
                logger.error("data search"+System.currentTimeMillis());
                dataList = null;
                if (ProductTypeEnum.isDssPro()) {
                  //按范围获取id
                  List<String> personIdPage = personDao.getPersonIdRange(map);
                  if (personIdPage == null || personIdPage.size() == 0) {
                    // Ends the range loop early when the DAO returns no more IDs.
                    break;
                  }
                  if(personIdPage.size()!=0){
                    //根据id查询人员信息
                    List<Person> pageList = personService.findPersonByIds(personIdPage, 2);
                    List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(personIdPage);
                    Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                            getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                    dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                                 pageList, batchSize, usedPicSize, maxRecordWithPic,
                                                 orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                    personIdPage = null;
                    pageList = null;
                  }
                } else {
                  List<Person> personList = personService.getPersonRange(map);
                  if (personList == null || personList.size() == 0) {
                    break;
                  }
                  List<String> personIdPage =personList.stream().map(Person::getPersonId).collect(Collectors.toList());
                  List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(personIdPage);
                  Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                          getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                  dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                               personList, batchSize, usedPicSize, maxRecordWithPic,
                                               orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                  personList = null;
                }
                logger.error("data search2"+System.currentTimeMillis());
                if (dataList != null && dataList.size() != 0) {
                  logger.error("writeExcelFromRowIndex"+System.currentTimeMillis());
                  ExcelUtils.writeExcelFromRowIndex(sxssfWorkbook, dataList, i * batchSize + 3);
                  logger.error("writeExcelFromRowIndex2"+System.currentTimeMillis());
                }
                dataList = null;
                Thread.sleep(1);
              }
            }
          }
          break;
        default:
      }
      Map<String, String> orgFullNameSessionMap = orgFullNameMap.get(orgFullNameSession);
      if (orgFullNameSessionMap != null) {
        orgFullNameSessionMap = null;
      }
      // orgFullNameMap is a field of this service bean and is shared by every export. Removing
      // this export's key keeps entries from piling up across exports.
      orgFullNameMap.remove(orgFullNameSession);
      // The workbook is written back over the template file only when rows were requested.
      // Otherwise that file keeps its template content.
      if (count > 0) {
        os = new FileOutputStream(exportFile);
        logger.error("xxxx"+ LocalDateTime.now());
        sxssfWorkbook.write(os);
        logger.error("xxxx2"+ LocalDateTime.now());
        os.flush();
        sxssfWorkbook.dispose();
      }
      importExportMsgVo.setProcessRatio("93");
      personExportEventNotify.notifyExportProcess(importExportMsgVo);
      // Zipping with the password runs even when nothing was written. The zip is placed next to
      // picExportPath with a ".zip" suffix.
      ZipUtils.zipFileAndEncrypt(picExportPath, picExportPath + ".zip", password, "UTF-8");
      importExportMsgVo.setProcessRatio("96");
      personExportEventNotify.notifyExportProcess(importExportMsgVo);
    } catch (Exception e) {
      logger.error(e);
      importExportMsgVo.setProcessRatio("100");
      importExportMsgVo.setStatus("1");
      personExportEventNotify.notifyExportProcess(importExportMsgVo);
      LogProcessor.getInstance()
                  .addLog(LogContentEnum.ACCESS_PERSON_EXPORT, locale, OperateResultEnum.FAIL);
    } finally {
      // Close failures are only logged, so they never mask the export result.
      if (null != is) {
        try {
          is.close();
        } catch (IOException e) {
          logger.error(e);
        }
      }
      if (null != os) {
        try {
          os.close();
        } catch (IOException e) {
          logger.error(e);
        }
      }
    }
  }
  
  //~ Methods ----------------------------------------------------------------------------------
  
  @Override
  public boolean validPersonInfoExcelTitle1(String[] titles, Integer productType, Locale locale) {
    // Null arguments, a productType other than 0, and any exception during checking all count as
    // an invalid title row.
    if (null == titles || null == productType || null == locale) {
      return false;
    }
    logger.info("title: " + Arrays.toString(titles) + " ; type: " + productType + "; locale :"
                + locale.getLanguage());
    try {
      // 仅校验类型0
      if (0 == productType.intValue()) {
        return validDssPersonInfoExcelTitle1(titles, locale);
      }
    } catch (Exception e) {
      logger.error(e);
      return false;
    }
    return false;
  }
  
  @Override
  public boolean validPersonInfoExcelTitle2(String[] titles, Integer productType, Locale locale) {
    if (null == titles || null == productType || null == locale) {
      return false;
    }
    logger.info("title: " + Arrays.toString(titles) + " ; type: " + productType + "; locale :"
                + locale.getLanguage());
    try {
      // 仅校验类型0
      if (0 == productType.intValue()) {
        return validDssPersonInfoExcelTitle2(titles, locale); 
      }
    } catch (Exception e) {
      logger.error(e);
      return false;
    }
    return false;
  }
  
  @Override
  public List<PersonXo> parseToPersonXoBeans(List<String[]> rowList, Integer dssType,
                                             List<String[]> saveRowList,
                                             List<List<String>> failedDataList, Locale locale,
                                             String picDir, boolean allFailFlag, Long userId) {
    List<PersonXo> persons = new ArrayList<>();
    if (rowList != null && rowList.size() > 0) {
      // Only type 0 produces persons. An empty rowList or any other type returns an empty list,
      // and a null dssType throws when rows are present.
      if (0 == dssType.intValue()) {
        generateDssSystemPersons(persons, saveRowList, failedDataList, locale, rowList, picDir,
                                 allFailFlag, userId);
      }
    }
    return persons;
  }
  
  @Override
  public List<String> getFaceFailurePersonIds(List<String> personIdList) {
    // Keeps only persons whose failure info carries a non-empty face error code.
    return authorityTaskService.getPersonFailureAccessInfos(personIdList).stream()
                               .filter(failureAccessInfo -> StringUtil.isNotEmpty(
                                   failureAccessInfo.getFaceErrorCode()))
                               .map(AuthorityPersonFailureAccessInfo::getPersonId)
                               .collect(Collectors.toList());
  }

  @Override
  public PersonInfo getPersonInfoByIdWithCache(String personId) {

    // Reads the cache only. A miss is not loaded from the database here.
    Cache personInfoCache = CacheManager.getInstance()
                                        .getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
    return (PersonInfo) personInfoCache.get(personId);
  }

  /**
   * 校验导入模板标题行中各分组标题是否与当前语言一致。
   */
  private boolean validDssPersonInfoExcelTitle1(String[] titles, Locale locale) {
    // The template needs at least 59 columns, and only the group headings at fixed columns are
    // compared. A shorter row is rejected without further checks.
    if (titles != null && titles.length >= 59) {
      if (!checkName(i18nUtil.getMessage("ac.person.base.info", locale), titles[0])) {
        return false;
      }
      if (!checkName(i18nUtil.getMessage("ac.person.identification", locale), titles[18])) {
        return false;
      }
      // The three vehicle groups share one message with the group number as argument and sit five
      // columns apart (36, 41, 46).
      String vehicle1 = ResourceBundleUtil.messageFormat("ac.person.import.title.vehicle", locale, "1");
      if (!checkName(vehicle1, titles[36])) {
        return false;
      }
      String vehicle2 = ResourceBundleUtil.messageFormat("ac.person.import.title.vehicle", locale, "2");
      if (!checkName(vehicle2, titles[41])) {
        return false;
      }
      String vehicle3 = ResourceBundleUtil.messageFormat("ac.person.import.title.vehicle", locale, "3");
      if (!checkName(vehicle3, titles[46])) {
        return false;
      }
      if (!checkName(i18nUtil.getMessage("video.intercom", locale), titles[51])) {
        return false;
      }
      // 多义词词条只取前14个字符比较
      if (i18nUtil.getMessage("ac.person.import.title.access.control", locale).indexOf("_polyseme_1") != -1) {
        if (!checkName(i18nUtil.getMessage("ac.person.import.title.access.control", locale).substring(0, 14),
                       titles[53])) {
          return false;
        }
      } else if (!checkName(i18nUtil.getMessage("ac.person.import.title.access.control", locale), titles[53])) {
        return false;
      }
      if (!checkName(i18nUtil.getMessage("ac.person.faceComparison", locale), titles[57])) {
        return false;
      }
      if (!checkName(i18nUtil.getMessage("ac.person.import.title.parkingLot", locale), titles[58])) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * 按空格分段比较国际化标题与文件标题，文件标题中的不可见字符忽略。
   */
  private boolean checkName(String i18Str, String fileStr) {
    // Both titles are split on single spaces, so the token counts must match exactly. For example,
    // "Base Info" against "Base  Info" gives 2 tokens against 3 and fails.
    String block = " ";
    String[] i18StrArr = i18Str.split(block);
    // Only the file title is trimmed, and only its tokens are stripped of invisible characters. A
    // null title from either side throws, which callers treat as invalid.
    String[] fileStrArr = fileStr.trim().split(block);
    if (i18StrArr.length != fileStrArr.length) {
      return false;
    }
    for (int i = 0; i < i18StrArr.length; i++) {
      if (i18StrArr[i] == null) {
        return false;
      }
      if (i18StrArr[i] != null && !i18StrArr[i].equals(CharMatcher.invisible().removeFrom(fileStrArr[i]))) {
        return false;
      }
    }
    return true;
  }

}
