/*
 * Response envelope whose data carries only the BaseBean status fields.
 */
package com.selrotia.holly.model;

public class BaseResponse extends GsonResponse<BaseBean> {

}
