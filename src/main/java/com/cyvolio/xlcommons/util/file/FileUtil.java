package com.cyvolio.xlcommons.util.file;

/**
 * File操作工具类
 */
public class FileUtil {

}
