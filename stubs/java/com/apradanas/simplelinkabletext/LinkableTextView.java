// A small replacement of apradanas' simplelinkabletext LinkableTextView
// (com.apradanas.simplelinkabletext.LinkableTextView), written from its caller (VideoDetailsAdapter):
// a TextView used as setText(text).addLinks(links).build(), which marks every match of each link's
// pattern and makes the matches clickable.
package com.apradanas.simplelinkabletext;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LinkableTextView extends TextView {

    private String text = "";
    private final List<Link> links = new ArrayList<>();

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text as it is and starts a new build: links added before are dropped. */
    public LinkableTextView setText(String text) {
        this.text = text;
        links.clear();
        super.setText(text);
        return this;
    }

    public LinkableTextView addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    /** Shows the text with every link's matches marked and clickable. */
    public LinkableTextView build() {
        SpannableString spannable = new SpannableString(text);
        for (Link link : links) {
            link.applyTo(spannable);
        }
        super.setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
