// A small replacement of apradanas' simplelinkabletext LinkableEditText
// (com.apradanas.simplelinkabletext.LinkableEditText), written from its caller (UploadVideoActivity):
// an EditText that marks every match of its links' patterns again each time the text changes.
package com.apradanas.simplelinkabletext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class LinkableEditText extends EditText {

    private final List<Link> links = new ArrayList<>();

    public LinkableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyLinks(s);
            }
        });
    }

    public LinkableEditText addLink(Link link) {
        links.add(link);
        applyLinks(getText());
        return this;
    }

    private void applyLinks(Editable text) {
        Link.removeSpans(text);
        for (Link link : links) {
            link.applyTo(text);
        }
    }
}
