/*
 * Parameters with the command preset to "news"; SimpleAppInfoService sends the same command string
 * without reading any param object.
 */
package com.seldenia.mmhatchforimg6486.net.param;

/******************************************************************************
 *                                            目的： SimpleInfo Request 参数实体类
 ******************************************************************************/
public class SimpleInfoParam extends BaseParam {

	public SimpleInfoParam() {
		super();
		this.command = "news";
	}

}
