/*
 * Two integer service flags, each 0 when absent from the reply.
 */
package com.tortetia.novel.entity

class ServiceConfig(var is_close_language_switch: Int = 0, var is_review: Int = 0)
