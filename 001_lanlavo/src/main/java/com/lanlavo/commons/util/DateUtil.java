package com.lanlavo.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    public static String convertDate2String(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }
}
