/*
 * Builds the column layout for exporting non-vehicle capture records in one locale. The
 * constructor loads the non-vehicle type and car color dictionaries through ConfigService. It
 * turns each into a map keyed by integer code with the localized value and keeps both in fields.
 * getImportExportDataColumns then attaches those maps to the carType and carColor columns, and it
 * takes every header title from getText with the same locale. The maps are filled once per
 * instance, so dictionary changes appear only in contexts created afterwards.
 */
package com.lanlavo.iams.common.export.handler.videoanalyse;

import com.lanlavo.commons.constants.Constants;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.iams.biz.config.service.ConfigService;
import com.lanlavo.iams.common.export.base.utils.DataColumn;
import com.lanlavo.iams.common.export.base.utils.FormatUtils;
import com.lanlavo.iams.util.DictionaryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NonVehicleExporterContext {

    private Locale locale;

    /**
     * Keyed by Integer rather than the String codes the dictionary returns, so lookups must use
     * integer values. Both maps are handed to DataColumn as its fourth argument.
     */
    private Map<Object, Object> carTypeMap = new HashMap<>();
    private Map<Object, Object> carColorMap = new HashMap<>();

    public NonVehicleExporterContext(Locale locale) {
        this.locale = locale;
        ConfigService configService = SpringContextUtils.getBean(ConfigService.class);
        Map<Object, Object> tempMap = DictionaryUtils
                .toMap(configService
                        .getDictionaryList(Constants.DICT_NON_VEHICLE_TYPE), locale);
        Iterator<Map.Entry<Object, Object>> iter = tempMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, Object> entry = iter.next();
            // Each dictionary key is cast to String and parsed as an int, e.g. "3" becomes 3. A
            // non-String key fails the cast and a non-numeric one throws NumberFormatException,
            // which aborts construction.
            carTypeMap.put(Integer.parseInt((String) entry.getKey()), entry.getValue());
        }
        tempMap.clear();

        tempMap = DictionaryUtils.toMap(configService.getDictionaryList(Constants.DICT_CAR_COLOR), locale);
        iter = tempMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, Object> entry = iter.next();
            carColorMap.put(Integer.parseInt((String) entry.getKey()), entry.getValue());
        }
        tempMap.clear();
    }

    public List<DataColumn> getImportExportDataColumns() {
        List<DataColumn> dataColumns = new ArrayList<DataColumn>();

        dataColumns.add(new DataColumn("deviceCode", getText("device.code"), FormatUtils.normal));
        dataColumns.add(new DataColumn("channelName", getText("channel.channelName"), FormatUtils.normal));
        dataColumns.add(new DataColumn("deviceName", getText("export.column.vehiclecapture.deviceName"), FormatUtils.normal));
        dataColumns.add(new DataColumn("orgName", getText("organization.name"), FormatUtils.normal));
        dataColumns.add(new DataColumn("captureTimeStr", getText("vehicle.title.captureTime"), FormatUtils.normal));
        // Only carType and carColor receive a code map; riderNum also uses FormatUtils.wrap but
        // has no map attached.
        dataColumns.add(new DataColumn("carType", getText("vehicle.title.carType"), FormatUtils.wrap, getCarType()));
        dataColumns.add(new DataColumn("carColor", getText("vehicle.title.carColor"), FormatUtils.wrap, getCarColor()));
        dataColumns.add(new DataColumn("riderNum", getText("nonVehicle.title.riderNum"), FormatUtils.wrap));
        dataColumns.add(new DataColumn("pictureUrl", getText("nonVehicle.title.pictureUrl"), FormatUtils.normal));
        dataColumns.add(new DataColumn("carImageUrl", getText("nonVehicle.title.carImageUrl"), FormatUtils.normal));
        dataColumns.add(new DataColumn("directionStr", getText("excel.title.direction"), FormatUtils.normal));

        return dataColumns;
    }

    private Map<Object, Object> getCarType() {
        return carTypeMap;
    }

    private Map<Object, Object> getCarColor() {
        return carColorMap;
    }

    /**
     * Resolves a resource bundle key in the locale given at construction; every column title goes
     * through here.
     */
    public String getText(String key) {
        return ResourceBundleUtil.get(key, locale);
    }

}
