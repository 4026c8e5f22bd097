/*
 * Request parameters with the command preset to "app"; AppInfoService reads only this command and
 * no values from the params map.
 */
package com.seldenia.mmhatchforimg6486.net.param;

/******************************************************************************
 *                                            目的： AppInfo Request 参数实体类
 ******************************************************************************/
public class AppInfoParam extends BaseParam
{

	public AppInfoParam()
	{
		super();
		this.command = "app";
	}

}
