/*
 * Formats a card number in an EditText as the user types, grouping digits as 3, 3, 4, 4 and the
 * rest with single spaces. attach builds the watcher and registers it on the field. For each edit,
 * beforeTextChanged records the old length and space count, and onTextChanged snapshots the new
 * text into digits and decides whether to format. afterTextChanged then strips spaces, reinserts
 * them, writes the text back and moves the cursor past any added spaces.
 */
package com.obdeto.esports.view;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public final class CardNumberWatcher implements TextWatcher {
    private EditText editText;
    private int maxLength = 18 + 4;// EditText 最大能容纳的长度：18个数字+4个空格
    private int previousLength = 0;// 上一次输入框内容的长度，用于删除键时判断是否删除的是空格
    private boolean isFormatting = false;// 是否正在格式化内容
    private int spaceCount = 0;// 已有的空格数目
    private StringBuffer digits = new StringBuffer();// 用于保存当前输入框里的内容，格式化时重新插入空格

    private CardNumberWatcher(EditText editText) {
        this.editText = editText;
        maxLength = 22;
        editText.addTextChangedListener(this);
    }

    /**
     * 调用构造方法
     *
     * @param editText 要格式化的输入框
     */
    public static TextWatcher attach(EditText editText) {
        return new CardNumberWatcher(editText);
    }

    /**
     * 记录改变前的内容长度和空格数目
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousLength = s.length();// s 改变之前的总长度
        if (digits.length() > 0)
            digits.delete(0, digits.length());
        spaceCount = 0;
        // 统计已有的空格数目
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                spaceCount++;
            }
        }
    }

    /**
     * 在原字符串上修改时才会回调
     *
     * @param s      总字符串
     * @param start  起始(光标)位置
     * @param before 改变的字符串的长度<br/>
     * @param count  新添加的字符串的长度
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // start 起始(光标)位置
        // before - 被修改的子字符串的长度.
        // count - 添加的新字符串的长度
        // s 总字符串
        int totalCount = s.length();
        // 保存输入框内容
        String text = s.toString();
        digits.append(text);// 拼接
        // Formatting runs only for a real length change beyond three characters. The nested
        // callback caused by setText below sees isFormatting already true and clears it, so that
        // pass returns early instead of looping.
        if (totalCount != previousLength && totalCount > 3 && !isFormatting) {
            isFormatting = true;
        } else {
            isFormatting = false;
        }
    }

    /**
     * 在对该字符串修改之后 回调
     *
     * @param s 修改后的内容
     */
    @Override
    public final void afterTextChanged(Editable s) {
        if (!isFormatting)
            return;
        int position = editText.getSelectionEnd();// 当前光标所在位置
        // 删除已有空格
        int i = 0;
        while (i < digits.length()) {
            if (digits.charAt(i) == ' ') {
                digits.deleteCharAt(i);
                continue;
            }
            i++;
        }
        // 重新插入空格
        int newSpaceCount = 0;// 重新统计空格数目
        for (int j = 0; j < digits.length(); j++) {
            // 在第3、7、12、17位插入空格
            if (j == 3 || j == 7 || j == 12 || j == 17) {
                digits.insert(j, ' ');
                newSpaceCount++;
            }
        }
        // 插入用户点击的数字所造成的空格数
        if (newSpaceCount > spaceCount) {
            position += (newSpaceCount - spaceCount);
        }
        char tempChar[] = new char[digits.length()];// 保存带空格的银行卡数字
        digits.getChars(0, digits.length(), tempChar, 0);
        String str = digits.toString();
        if (position > str.length()) {
            position = str.length();
        } else if (position < 0) {
            position = 0;
        }
        editText.setText(str);// 改变文本长度的时候会再次回调
        Selection.setSelection(editText.getText(), position >= maxLength ? maxLength : position);
        isFormatting = false;
    }

}
