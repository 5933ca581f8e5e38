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
    fun isLetterOrDigit(str: String): Boolean {
        var flag = false
        val length = str.length
        for (i in 0 until length) {
            if (Character.isLetterOrDigit(str[i])) {
                flag = true
            }
        }
        // Only ASCII letters and digits pass; an empty string returns false.
        return flag && str.matches("^[a-zA-Z0-9]+$".toRegex())
    }

    /**
     * 判断字符串是否包含数字、字母、其他字符中的至少两种
     */
    fun containsTwoTypes(str: String): Boolean {
        var containsDigit = false  // 包含数字
        var containsLetter = false // 包含字母
        val length = str.length
        var count = 0
        for (i in 0 until length) {
            if (Character.isDigit(str[i])) {
                containsDigit = true
            } else if (Character.isLetter(str[i])) {
                containsLetter = true
            }
        }
        // Any character outside ASCII letters and digits counts as the third type. "abc1" and
        // "abc!" give 2 (true), while "abc" gives 1 (false).
        if (!str.matches("^[a-zA-Z0-9]+$".toRegex())) {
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
    fun containsSpace(str: String): Boolean {
        return str.contains(" ")
    }

    fun hidePhone(str: String?): String {
        var str = str
        if (isMobileNo(str)) {
            // Masks characters 3 to 6, so "13812345678" becomes "138****5678". Null becomes "",
            // and other strings are returned unchanged.
            str = StringBuilder(str).replace(3, 7, "****").toString()
        } else if (str == null) {
            str = ""
        }
        return str
    }

    fun toseparaNumber(data: Int): String {

        // For example, 1234567 becomes "1,234,567".
        val df = DecimalFormat("#,###")//千位分隔格式
        val num = df.format(data.toString().toDouble())//返回的是String类型
        return num

    }

    fun isMobileNo(mobileNums: String?): Boolean {
        if (mobileNums?.isNotEmpty() == true)
            // Exactly 11 digits, with no prefix or separators.
            return mobileNums.matches("^\\d{11}$".toRegex())
        return false
    }

    fun isPhoneZone(phone: String?): Boolean {
        if (phone?.isNotEmpty() == true)
            // A 1–4 digit zone, a hyphen, then 2–20 digits, e.g. "86-12345678".
            return phone.matches("^\\d{1,4}-\\d{2,20}$".toRegex())
        return false
    }

    /**   * 判断字符串是否是英文数字组合   */
    fun isLetterDigit(str: String): Boolean {
        var isDigit = false
        //定义字符串中是否包含数字
        var isLetter = false
        //定义字符串中是否包含字母
        val length1 = str.length

        for (i in 0 until length1) {    //循环遍历字符串
            if (Character.isDigit(str[i])) {  //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLetter(str[i])) {  //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true
            }
        }
        // Needs at least one digit and one letter, and nothing but ASCII letters and digits.
        return if (isDigit && isLetter && str.matches("^[a-zA-Z0-9]+$".toRegex())) {
            true
        } else {
            false
        }
    }

    /**   * 判断字符串是否包含大小写字母和数字   */
    fun isContainAll(str: String): Boolean {
        var isDigit = false    //定义是否包含数字
        var isLowerCase = false  //定义是否包含小写字母
        var isUpperCase = false
        val length1 = str.length

        for (i in 0 until length1) {
            if (Character.isDigit(str[i])) {
                isDigit = true
            } else if (Character.isLowerCase(str[i])) {
                isLowerCase = true
            } else if (Character.isUpperCase(str[i])) {
                isUpperCase = true
            }
        }
        // Needs a digit, a lowercase and an uppercase letter, and nothing but ASCII letters and
        // digits.
        return if (isDigit && isLowerCase && isUpperCase && str.matches("^[a-zA-Z0-9]+$".toRegex())) {
            true
        } else {
            false
        }
    }

    /**   * 判断输入的是什么   */
    fun whatIsInput(context: Context, edInput: EditText ) {

        val content = edInput.text.toString()                         // 获取输入框内容
        // "*" also matches empty text, so an empty input shows the digit message.
        val p1 = Pattern.compile("[0-9]*")    // 编译一个正则表达式，即校验规则
        val m = p1.matcher(content)           // 获取匹配操作后的实例化对象
        if (m.matches()) {                                     // m.matches()：当前正则表达式中是否全是数字
            Toast.makeText(context, "输入的是数字", Toast.LENGTH_SHORT).show()
        }
        // matches() covers the whole text, so this and the Chinese check fire only for a single
        // character.
        val p2 = Pattern.compile("[a-zA-Z]")  // 编译一个正则表达式，即校验规则
        val n = p2.matcher(content)           // 获取匹配操作后的实例化对象
        if (n.matches()) {                                      // n.matches()：当前正则表达式中是否是字母
            Toast.makeText(context, "输入的是字母", Toast.LENGTH_SHORT).show()
        }
        val p3 = Pattern.compile("[\u4E00-\u9FA5]")  // 编译一个正则表达式，即校验规则
        val n1 = p3.matcher(content)           // 获取匹配操作后的实例化对象
        if (n1.matches()) {
            Toast.makeText(context, "输入的是汉字", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 判断字符串是否是汉字
     *
     * @param strName
     * @return 是汉字返回true，不是汉字返回false
     */
    fun isChinese(strName: String): Boolean {
        val ch = strName.toCharArray()
        for (c in ch) {
            // An empty string returns true.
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
        val ub = Character.UnicodeBlock.of(c)
        // General, CJK and full-width punctuation also count as Chinese here.
        return (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
    }

}
