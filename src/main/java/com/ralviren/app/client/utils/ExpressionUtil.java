/*
 * Converts emoticon codes in text into inline image spans, in two ways. The regex path finds
 * matches in the text and treats each matched string as the name of a field in R.drawable, looked
 * up by reflection, then covers it with a bitmap span. The bracket path splits the text on "[" and
 * compares each "[name]" code with the ExpressionFactory.EXS list, which it loads on first use.
 */
package com.ralviren.app.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.ralviren.app.client.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微博表情显示工具
 */
public class ExpressionUtil {

    /**
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     *
     * @throws Exception
     */
    public static void dealExpression(Context context,
                                      SpannableString spannableString, Pattern patten, int start)
            throws Exception {
        // The matcher always scans from the beginning of the text, so matches before start were
        // handled by an earlier call and are skipped below.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            Log.d("Key", key);
            if (matcher.start() < start) {
                continue;
            }
            // The matched text must be the exact name of a field in R.drawable; otherwise
            // getDeclaredField throws NoSuchFieldException, which ends all processing and keeps
            // only the spans already set.
            Field field = R.drawable.class.getDeclaredField(key);
            int resId = Integer.parseInt(field.get(null).toString());
            if(resId == 0){
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), resId);

            ImageSpan imageSpan = new ImageSpan(bitmap);
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each call places one span and then recurses from its end, so recursion depth grows
            // with the number of emoticons; the break stops this call's loop because the recursive
            // call handles the later matches.
            if (end < spannableString.length()) {
                dealExpression(context, spannableString,
                        patten, end);
            }
            break;
        }
    }

    /**
     * 微博表情显示工具,对字符串进行处理
     *
     * @param context
     * @param str
     * @param zhengze
     * @return
     */
    public static SpannableString getExpressionString(final Context context,
                                                      String str, String zhengze) {
        System.out.println("进来的内容 = " + str);
        SpannableString spannableString = new SpannableString(str);
        // Spans set before an exception are kept on the same object, so a partly converted string
        // is still returned.
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    public static SpannableStringBuilder getSpanableStr(Context context, String str)
    {
        // Each emoticon is drawn as a square 25dp on a side, converted to pixels for this screen.
        int exBounds = R_CommonUtils.dip2px(context, 25F);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Splitting on "[" removes the bracket, so "hi[smile]there" gives the parts "hi" and
        // "smile]there"; a part with no "]" is plain text.
        String[] parts = str.split("\\[");
        if((ExpressionFactory.EXS == null) || (ExpressionFactory.EXS.size() == 0))
            ExpressionFactory.EXS = ExpressionFactory.getAllExpressions();
        for(int i=0;i<parts.length;i++){
            SpannableString spannable;
            if(parts[i].contains("]")){
                // Text before the first "]" is the candidate name, giving the code "[smile]";
                // segments from index 1 on are the text after it, "there" in the example.
                String name = parts[i].substring(0, parts[i].indexOf("]"));
                String[] segments = parts[i].split("]");
                String code = "["+name+"]";
                boolean found = false;
                for(int j=0;j<ExpressionFactory.EXS.size();j++){
                    if(code.equals(ExpressionFactory.EXS.get(j).code)){
                        Drawable drawable = context.getResources().getDrawable(ExpressionFactory.EXS.get(j).res);
                        drawable.setBounds(0, 0, exBounds, exBounds);
                        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                        spannable = new SpannableString(ExpressionFactory.EXS.get(j).code);
                        // The span covers the full code text, so the builder's characters stay
                        // "[smile]" while the image is shown over them.
                        spannable.setSpan(imageSpan, 0, ExpressionFactory.EXS.get(j).code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannable);
                        found = true;
                        for (int k = 1; k < segments.length; k++)
                        {
                            builder.append(segments[k]);
                        }
                    }
                }
                // With no matching code the part is appended unchanged, restoring the "[" that
                // split removed unless it is the first part, so "a[b]c" gives "a" and then "[b]c".
                if(!found)
                    builder.append(i > 0 ? "[" + parts[i] : parts[i]);

            }else
                builder.append(parts[i]);
        }

        return builder;
    }

}
