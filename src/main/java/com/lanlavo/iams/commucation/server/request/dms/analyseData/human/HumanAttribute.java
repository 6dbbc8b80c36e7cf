package com.lanlavo.iams.commucation.server.request.dms.analyseData.human;

import com.lanlavo.iams.commucation.server.request.dms.HumanAttrInfo;

/**
 * Body attributes of an analysis result; the same as those of a device capture.
 */
public class HumanAttribute extends HumanAttrInfo {
}
