/*
 * Checks text against input rules and formats values for display. Most checks scan each character
 * and also require the whole string to match an ASCII letters-and-digits pattern, so an empty
 * string fails them.
 */
package com.weltarix.shopmanager.util

import android.content.Context
import android.widget.EditText
import android.widget.Toast

import java.text.DecimalFormat
import java.util.regex.Pattern

object InputCheckUtil {
    /**
     * 判断字符串是否是英文或英文数字组合
     */
    fun isLetterOrDigit(text: String): Boolean {
        // Becomes true if any character is a letter or digit; the regex then requires all
        // characters to be ASCII letters or digits.
        var flag = false
        val length = text.length
        for (i in 0 until length) {
            if (Character.isLetterOrDigit(text[i])) {
                flag = true
            }
        }
        return flag && text.matches("^[a-zA-Z0-9]+$".toRegex())
    }

    /**
     * 判断字符串是否包含数字、字母、其他字符中的至少两种
     */
    fun containsTwoTypes(text: String): Boolean {
        var containsDigit = false  // 包含数字
        var containsLetter = false // 包含字母
        val length = text.length
        var count = 0
        for (i in 0 until length) {
            if (Character.isDigit(text[i])) {
                containsDigit = true
            } else if (Character.isLetter(text[i])) {
                containsLetter = true
            }
        }
        // Any character outside ASCII letters and digits counts as the third kind, e.g. "abc!"
        // counts letter plus other for 2; an empty string counts 1 and fails.
        if (!text.matches("^[a-zA-Z0-9]+$".toRegex())) {
            count++
        }
        if (containsDigit) {
            count++
        }
        if (containsLetter) {
            count++
        }

        return count >= 2;
    }

    /**
     * 判断字符串是否包含空格
     */
    fun containsSpace(text: String): Boolean {
        return text.contains(" ")
    }

    fun hidePhone(phone: String?): String {
        var shown = phone
        if (isMobileNo(shown)) {
            // Masks indices 3 to 6 of an 11-digit number, e.g. 13812345678 becomes 138****5678;
            // other non-null text is returned unchanged.
            shown = StringBuilder(shown).replace(3, 7, "****").toString()
        } else if (shown == null) {
            shown = ""
        }
        return shown
    }

    fun toSeparatedNumber(data: Int): String {

        val df = DecimalFormat("#,###")//千位分隔格式
        // Groups thousands with the default locale's separator, e.g. 1234567 gives "1,234,567" and
        // -1234 gives "-1,234".
        return df.format(data.toString().toDouble())//返回的是String类型

    }

    fun isMobileNo(phone: String?): Boolean {
        if (phone?.isNotEmpty() == true)
            return phone.matches("^\\d{11}$".toRegex())
        return false
    }

    fun isPhoneZone(phone: String?): Boolean {
        if (phone?.isNotEmpty() == true)
            // Needs 1 to 4 digits, a hyphen, then 2 to 20 digits, e.g. "0755-12345678".
            return phone.matches("^\\d{1,4}-\\d{2,20}$".toRegex())
        return false
    }

    /**   * 判断字符串是否是英文数字组合   */
    fun isLetterDigit(text: String): Boolean {
        var isDigit = false
        //定义字符串中是否包含数字
        var isLetter = false
        //定义字符串中是否包含字母
        val length = text.length

        for (i in 0 until length) {    //循环遍历字符串
            if (Character.isDigit(text[i])) {  //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLetter(text[i])) {  //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true
            }
        }
        // True only with at least one digit and one letter, all ASCII, e.g. "a1" passes but "abc"
        // fails.
        return if (isDigit && isLetter && text.matches("^[a-zA-Z0-9]+$".toRegex())) {
            true
        } else {
            false
        }
    }

    /**   * 判断字符串是否包含大小写字母和数字   */
    fun isContainAll(text: String): Boolean {
        var isDigit = false    //定义是否包含数字
        var isLowerCase = false  //定义是否包含小写字母
        var isUpperCase = false
        val length = text.length

        for (i in 0 until length) {
            if (Character.isDigit(text[i])) {
                isDigit = true
            } else if (Character.isLowerCase(text[i])) {
                isLowerCase = true
            } else if (Character.isUpperCase(text[i])) {
                isUpperCase = true
            }
        }
        // Needs a digit, a lowercase and an uppercase letter, all ASCII, e.g. "Ab1" passes, "ab1"
        // fails.
        return if (isDigit && isLowerCase && isUpperCase && text.matches("^[a-zA-Z0-9]+$".toRegex())) {
            true
        } else {
            false
        }
    }

    /**   * 判断输入的是什么   */
    fun whatIsInput(context: Context, edInput: EditText ) {

        val content = edInput.text.toString()                         // 获取输入框内容
        val digitPattern = Pattern.compile("[0-9]*")    // 编译一个正则表达式，即校验规则
        val digitMatcher = digitPattern.matcher(content)           // 获取匹配操作后的实例化对象
        // matches() tests the whole text, so an empty input also shows this toast.
        if (digitMatcher.matches()) {                                     // digitMatcher.matches()：当前正则表达式中是否全是数字
            Toast.makeText(context, "输入的是数字", Toast.LENGTH_SHORT).show()
        }
        val letterPattern = Pattern.compile("[a-zA-Z]")  // 编译一个正则表达式，即校验规则
        val letterMatcher = letterPattern.matcher(content)           // 获取匹配操作后的实例化对象
        // With no quantifier this matches only a text of exactly one letter, as does the pattern
        // below for a single character in its range.
        if (letterMatcher.matches()) {                                      // letterMatcher.matches()：当前正则表达式中是否是字母
            Toast.makeText(context, "输入的是字母", Toast.LENGTH_SHORT).show()
        }
        val chinesePattern = Pattern.compile("[\u4E00-\u9FA5]")  // 编译一个正则表达式，即校验规则
        val chineseMatcher = chinesePattern.matcher(content)           // 获取匹配操作后的实例化对象
        if (chineseMatcher.matches()) {
            Toast.makeText(context, "输入的是汉字", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 判断字符串是否是汉字
     *
     * @param text
     * @return 是汉字返回true，不是汉字返回false
     */
    fun isChinese(text: String): Boolean {
        // An empty string has no failing character and returns true.
        val chars = text.toCharArray()
        for (c in chars) {
            if (!isChinese(c)) {
                return false
            }
        }
        return true
    }

    /**
     * 判断字符是否是汉字
     *
     * @param c 需要判断的字符
     * @return 是汉字返回true，不是汉字返回false
     */
    private fun isChinese(c: Char): Boolean {
        // UnicodeBlock.of is applied to one Char, and the accepted blocks include punctuation and
        // full-width forms, so such symbols also pass.
        val block = Character.UnicodeBlock.of(c)
        return (block === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block === Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
    }

}
