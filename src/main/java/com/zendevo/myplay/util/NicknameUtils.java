/*
 * Small helpers for showing nicknames: one masks part of a string, the other moves the caller's
 * own entry to the front of a list.
 */
package com.zendevo.myplay.util;

import com.zendevo.myplay.bean.LotteryExpectDetail;

import java.util.List;

public class NicknameUtils {

    /**
     * 将 beginIndex 与 endIndex 之间（不含两端）的字符替换为 '*'
     */
    public static String maskString(String src, int beginIndex, int endIndex) {

        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Both ends stay visible: maskString("abcdef", 0, 4) gives "a***ef".
            if (i > beginIndex && i < endIndex) {
                chars[i] = '*';
            }
        }

        return new String(chars);
    }

    /**
     * 提前自己的昵称到列表的第一位
     */
    public static void moveNicknameToTop(List<LotteryExpectDetail.ExpectDetail> list, String nickname) {

        for (int i = 0; i < list.size(); i++) {
            // Only the first match is moved and the rest keep their order; a null nickname throws
            // here.
            if (nickname.equals(list.get(i).nickname)) {
                LotteryExpectDetail.ExpectDetail myselfDetail = list.get(i);
                list.remove(i);
                list.add(0, myselfDetail);
                break;
            }
        }

    }
}
