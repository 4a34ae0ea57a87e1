// A small replacement of apradanas' simplelinkabletext Link (com.apradanas.simplelinkabletext.Link),
// written from its callers (VideoDetailsAdapter, UploadVideoActivity): a pattern plus how its matches
// look (colour, underline, text style) and what a tap on one does.
package com.apradanas.simplelinkabletext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link {

    public enum TextStyle {
        NORMAL(Typeface.NORMAL), ITALIC(Typeface.ITALIC);

        final int typeface;

        TextStyle(int typeface) {
            this.typeface = typeface;
        }
    }

    public interface OnClickListener {
        void onClick(String text);
    }

    private final Pattern pattern;
    private int textColor;
    private boolean underlined;
    private TextStyle textStyle = TextStyle.NORMAL;
    private OnClickListener clickListener;

    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    /** 0 (the default) keeps the view's own link colour. */
    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Link setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /** Marks every match of the pattern in the text with this link's spans. */
    void applyTo(Spannable text) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            text.setSpan(new LinkSpan(this, matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new LinkStyleSpan(textStyle.typeface), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Removes the spans applyTo added, of any link. */
    static void removeSpans(Spannable text) {
        for (Object span : text.getSpans(0, text.length(), LinkSpan.class)) {
            text.removeSpan(span);
        }
        for (Object span : text.getSpans(0, text.length(), LinkStyleSpan.class)) {
            text.removeSpan(span);
        }
    }

    /** Colour, underline and click of one match. */
    static final class LinkSpan extends ClickableSpan {
        private final Link link;
        private final String text;

        LinkSpan(Link link, String text) {
            this.link = link;
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            if (link.clickListener != null) {
                link.clickListener.onClick(text);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(link.textColor != 0 ? link.textColor : ds.linkColor);
            ds.setUnderlineText(link.underlined);
        }
    }

    /** Text style of one match (its own class so that removeSpans touches only link spans). */
    static final class LinkStyleSpan extends StyleSpan {
        LinkStyleSpan(int style) {
            super(style);
        }
    }
}
