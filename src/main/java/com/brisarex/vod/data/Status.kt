/*
 * Names three load states: success, error and loading.
 */
package com.brisarex.vod.data

//声明枚举
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
