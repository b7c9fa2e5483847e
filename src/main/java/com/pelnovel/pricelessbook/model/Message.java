package com.pelnovel.pricelessbook.model;

/***
 * @description: 用户消息model
 */
public class Message {
}
