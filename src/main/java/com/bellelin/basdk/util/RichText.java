/*
 * Tracks how edited text divides into spans, each linking a message element (plain text, an @
 * mention or a # tag) to its start offset and length. Each edit comes in through applyEdit, which
 * removes the deleted range first and then inserts the new characters. Along the way it shifts the
 * offsets of later spans, trims, splits or merges text spans, and drops any mention the edit cuts
 * into. rebuildDocument or rebuildDocumentWith turns the spans into a message document, which
 * getDocument, getElements and getText read as it was last built.
 */
package com.bellelin.basdk.util;

import android.text.TextUtils;

import com.bellelin.basdk.message.AtElement;
import com.bellelin.basdk.message.BAMsgBodyPart;
import com.bellelin.basdk.message.BtfMessage;
import com.bellelin.basdk.message.OriginalElement;
import com.bellelin.basdk.message.SharpElement;
import com.bellelin.basdk.message.TextElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 富文本类
 */
public class RichText {
    /**
     * Null until one of the rebuild methods runs.
     */
    private BtfMessage document; // 消息文档
    /**
     * Kept in text order; start and length count characters of the edited text, and an @ or #
     * span's length includes its trigger character at start.
     */
    private List<Span> spans = new ArrayList<Span>();

    /**
     * Links one message element to the character range it covers in the edited text.
     */
    private class Span {
        public BAMsgBodyPart element;
        public int start;
        public int length;

        public Span() {
        }
    }

    /**
     * Cursor or range passed to adjustSelection; start equal to end means a plain cursor.
     */
    public class Selection {
        public int start;
        public int end;

        public Selection() {

        }
    }


    /**
     * Replaces the document with a new one holding the current span elements in list order.
     */
    public void rebuildDocument() {
        this.document = new BtfMessage();
        for (Span span : spans) {
            document.addElement(span.element);
        }
    }

    /**
     * Same as rebuildDocument, except the given element goes ahead of all span elements and so
     * becomes the first part of the new message.
     */
    public void rebuildDocumentWith(OriginalElement element) {
        this.document = new BtfMessage();
        document.addElement(element);
        for (Span span : spans) {
            document.addElement(span.element);
        }
    }

    public BtfMessage getDocument() {
        return document;
    }

    public List<BAMsgBodyPart> getElements() {
        return document.getElements();
    }

    public String getText() {
        return document.toXml();
    }

    /**
     * True also when the text holds plain text only, because applyEdit never creates spans for
     * plain typing alone.
     */
    public boolean isEmpty() {
        return spans.isEmpty();
    }

    // 查找第一个@或#的长度
    public int getSpanLengthEndingAt(int pos) {
        // Returns the length of the first @ or # span ending exactly at pos, or -1 if none does.
        // Example: a span at 3 with length 5 matches pos 8 and returns 5.
        for (Span span : spans) {
            if (pos == span.start + span.length && (span.element instanceof AtElement || span.element instanceof SharpElement)) {
                return span.length;
            }
        }

        return -1;
    }

    // 将选区调整到@或#元素的边界
    public Selection adjustSelection(Selection selection) {
        // Works on a copy, so the caller's selection is left unchanged and the adjusted one is
        // returned.
        Selection result = new Selection();
        result.start = selection.start;
        result.end = selection.end;
        // A cursor strictly inside a non-text span snaps to that span's nearer edge. Only the
        // first such span is used, and a cursor already on a boundary is left alone.
        if (selection.start == selection.end) {
            for (Span span : spans) {
                if (span.element instanceof TextElement) {
                    continue;
                }

                if (selection.start > span.start && selection.end < (span.start + span.length)) {
                    // The midpoint rounds up. For a span at 10 with length 5 the threshold is 13,
                    // so a cursor at 11 or 12 moves to 10 and one at 13 or 14 moves to 15.
                    if ((span.start + ((span.length + 1) >> 1)) > selection.start) {
                        result.start = span.start;
                        result.end = span.start;
                    } else {
                        result.start = span.start + span.length;
                        result.end = span.start + span.length;
                    }
                    break;
                }
            }
        } else {
            // For a range, each end is snapped on its own by the same midpoint rule against every
            // non-text span, so the two ends can land on edges of different spans.
            for (Span span : spans) {
                if (span.element instanceof TextElement) {
                    continue;
                }

                // 判断开始位置是否在中间
                if (selection.start > span.start && selection.start < (span.start + span.length)) {
                    if ((span.start + ((span.length + 1) >> 1)) > selection.start) {
                        result.start = span.start;
                    } else {
                        result.start = span.start + span.length;
                    }
                }

                if (selection.end > span.start && selection.end < (span.start + span.length)) {
                    if ((span.start + ((span.length + 1) >> 1)) > selection.end) {
                        result.end = span.start;
                    } else {
                        result.end = span.start + span.length;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Updates the spans for one editor change at start that removed removeCount and inserted
     * insertCount characters. text is the full text after the change. atOrSharp 0 means plain
     * text, 1 an @ mention and 2 a # tag, and the new element is built from content.
     */
    public void applyEdit(CharSequence text, int start, int removeCount, int insertCount, int atOrSharp, String content) {
        if (spans.size() == 0 && atOrSharp == 0) {
            // 全部都是普通文本，不需要更新spans
            return;
        }

        // Removal runs first, shifting later spans left by the removed length; insertText then
        // shifts them right by the inserted length, so the offsets match positions in text.
        removeRange(text, start, removeCount);
        insertText(text, start, insertCount, atOrSharp, content);
    }

    /**
     * Deletes characters from start to start + count. Text spans overlapping the range are
     * trimmed, spans wholly inside it are dropped, and spans after it move left by count.
     */
    private void removeRange(CharSequence text, int start, int count) {
        if (count == 0 || start < 0) {
            return;
        }

        int end = start + count;


        // 由于在编辑它，所以删除也会影响到自身。
        List<Span> lst = new ArrayList<Span>();
        // Loops over a copy because spans are removed from the live list inside the loop.
        lst.addAll(spans);

        for (Span span : lst) {
            if (start >= span.start && start < (span.start + span.length)) {
                // A deletion that starts inside an @ or # span removes the whole span, and one
                // that ends inside it does the same further down; a mention is never left partly
                // deleted.
                if (span.element instanceof AtElement || span.element instanceof SharpElement) {
                    spans.remove(span);
                } else {
                    TextElement el = (TextElement)span.element;
                    // The range ends inside this text span, so the cut portion is removed from it.
                    // Example: span at 4 holding "hello", deleting start 5 count 2 keeps "h" +
                    // "lo" = "hlo", length 3.
                    if (end < (span.start + span.length)) {
                        // 从开始删
                        if (start == span.start) {
                            el.setText(el.getText().substring(end - span.start));
                        } else if (end == (span.start + span.length)) {
                            // 在结尾
                            el.setText(el.getText().substring(0, start - span.start));
                        } else {
                            el.setText(el.getText().substring(0, start - span.start) + el.getText().substring(end - span.start));
                        }
                    } else {
                        // The range runs past this span's end, so only the part before start
                        // survives; later spans are trimmed in their own passes.
                        el.setText(el.getText().substring(0, start - span.start));
                    }

                    span.length = el.getText().length();
                    // A text span emptied by the cut is dropped.
                    if (span.length == 0) {
                        spans.remove(span);
                    }
                }
            } else if (start < span.start && end >= (span.start + span.length)) {
                // 着点不在中间，直接删除即可
                spans.remove(span);
            } else if (end > span.start && end < (span.start + span.length)) {
                if (span.element instanceof AtElement || span.element instanceof SharpElement) {
                    spans.remove(span);
                } else {
                    // 包含了下一个sapn段，需要下一个span古小
                    TextElement el = (TextElement)span.element;
                    // The range began before this text span and ends inside it, so its head is cut
                    // and it now starts where the range started. Example: span at 10 holding
                    // "world", deleting start 8 count 4 leaves "rld" starting at 8.
                    el.setText(el.getText().substring(end - span.start));
                    span.start = start;
                    span.length = el.getText().length();
                }
            } else if (end <= span.start ) {
                // A span wholly after the range moves left by the deleted count.
                span.start = span.start - count;
            }

        }

        lst.clear();
    }

    /**
     * Adds count characters at start, copied from the edited text, to the span that contains
     * start. A new @ or # span always takes in the trigger character just before start, so it
     * begins at start - 1 with length count + 1. Spans starting after start move right. An
     * insertion at or past the end of the last span, or into an empty list, is handled after the
     * loop.
     */
    private void insertText(CharSequence text, int start, int count, int atOrSharp, String content) {
        if (count == 0 || start < 0) {
            return;
        }

        int end = start + count;
        String insertStr = text.subSequence(start, end).toString();

        // Loops over a snapshot so spans can be added to and removed from the live list, while lst
        // still gives each span's old neighbour.
        List<Span> lst = new LinkedList<Span>();
        lst.addAll(spans);

        for (Span span : lst) {
            if (start >= span.start && start < (span.start + span.length)) {
                if (atOrSharp == 0) {
                    if (span.element instanceof TextElement) {
                        TextElement el = (TextElement)span.element;

                        if (start == span.start) {
                            // 字符串直接插入
                            el.setText(insertStr + el.getText());
                        } else {
                            el.setText(el.getText().substring(0, start - span.start) + insertStr + el.getText().substring(start - span.start));
                        }
                        span.length = el.getText().length();
                    } else if (span.element instanceof AtElement || span.element instanceof SharpElement) {
                        // Plain text typed inside an @ or # span never enters it. It is appended
                        // to the preceding text span when there is one, or else becomes a new text
                        // span placed before the mention; either way the mention moves right by
                        // count.
                        boolean bFound = false;
                        int pos = lst.lastIndexOf(span);
                        if (pos != 0) {
                            Span preEl = lst.get(pos - 1);
                            if (preEl.element instanceof TextElement) {
                                TextElement text_span = (TextElement) preEl.element;
                                text_span.setText(text_span.getText() + insertStr);
                                preEl.length = text_span.getText().length();
                                span.start += count;
                                bFound = true;
                            }
                        }

                        if (!bFound) {
                            TextElement textEl = new TextElement(insertStr);
                            int index = this.spans.indexOf(span);
                            Span newSpan = new Span();
                            newSpan.element = textEl;
                            newSpan.start = start;
                            newSpan.length = count;
                            span.start += count;
                            this.spans.add(index, newSpan);
                        }
                    }
                } else if (atOrSharp == 1 || atOrSharp == 2) {
                    // 文本要变成AT或者#
                    if (span.element instanceof TextElement) {
                        TextElement el = (TextElement)span.element;
                        if (start == span.start) {
                            // 字符串直接插入
                            el.setText(insertStr + el.getText());
                            span.length = el.getText().length();
                        } else {
                            // The character before start is the typed trigger, so it is cut from
                            // the left part and starts the new span. Example: span at 0 holding
                            // "ab@cd" and a mention of count 3 at start 3 give "ab" at 0, the
                            // mention at 2 with length 4, and "cd" at 6.
                            String leftStr = el.getText().substring(0, start - span.start - 1);
                            String rightStr = el.getText().substring(start - span.start);
                            int index = this.spans.indexOf(span);
                            if (!TextUtils.isEmpty(leftStr)) {
                                el.setText(leftStr);
                                span.length = leftStr.length();
                                // index moves past the kept left part so the mention goes after
                                // it; when the left part is empty, the text span is removed and
                                // the mention takes its place.
                                index++;
                            } else {
                                this.spans.remove(span);
                            }
                            if (atOrSharp == 1) {
                                // @
                                AtElement at_el = new AtElement(content);
                                Span newSp = new Span();
                                newSp.element = at_el;
                                newSp.start = start - 1;
                                newSp.length = count + 1;
                                this.spans.add(index, newSp);
                            } else if (atOrSharp == 2) {
                                // #
                                SharpElement sp_el = new SharpElement(content);
                                Span newSp = new Span();
                                newSp.element = sp_el;
                                newSp.start = start - 1;
                                newSp.length = count + 1;
                                this.spans.add(index, newSp);
                            }

                            if (!TextUtils.isEmpty(rightStr)) {
                                TextElement newLTextEl = new TextElement(rightStr);
                                Span newSp = new Span();
                                newSp.element = newLTextEl;
                                newSp.start = end;
                                newSp.length = newLTextEl.getText().length();
                                this.spans.add(index + 1, newSp);
                            }
                        }

                    }  else if (span.element instanceof AtElement || span.element instanceof SharpElement) {
                        // The trigger sits at the end of the preceding text span and moves into the new span.
                        int index = this.spans.indexOf(span);
                        int pos = lst.lastIndexOf(span);
                        if (pos != 0 && lst.get(pos - 1).element instanceof TextElement) {
                            Span preEl = lst.get(pos - 1);
                            TextElement text_span = (TextElement) preEl.element;
                            // Cuts the trigger from the preceding text span. If that empties the
                            // span, it is removed and index moves back one so the mention still
                            // lands just before the old span.
                            text_span.setText(text_span.getText().substring(0, text_span.getText().length() - 1));
                            preEl.length = text_span.getText().length();
                            if (preEl.length == 0) {
                                this.spans.remove(preEl);
                                index--;
                            }
                        }
                        Span newSpan = new Span();
                        if (atOrSharp == 1) {
                            newSpan.element = new AtElement(content);
                        } else {
                            newSpan.element = new SharpElement(content);
                        }
                        newSpan.start = start - 1;
                        newSpan.length = count + 1;
                        this.spans.add(index, newSpan);
                        span.start += count;
                    }
                }
            } else {
                // Spans not containing start either lie wholly before it and stay, or begin after
                // it and move right by count.
                if (span.start > start) {
                    span.start += count;
                }
            }
        }

        // spans为0 或者文本的是最后一个字符
        if (spans.size() != 0) {
            // An insertion at or past the end of the last span, as when typing at the end of the
            // text, matches no span in the loop and is handled here.
            Span lastSpan = spans.get(spans.size() - 1);
            if (start >= (lastSpan.start + lastSpan.length)) {

                if (lastSpan.element instanceof TextElement) {
                    TextElement last_el = (TextElement)lastSpan.element;
                    // The trigger at the end of the last text span moves into the new mention.
                    // Example: last span "hi@" at 0 and a mention of count 3 at start 3 leave "hi"
                    // plus an @ span at 2 with length 4.
                    if (atOrSharp == 1) {
                        last_el.setText(last_el.getText().substring(0, last_el.getText().length() - 1));
                        lastSpan.length = last_el.getText().length();
                        Span newSp = new Span();
                        newSp.element = new AtElement(content);
                        newSp.length = count + 1;
                        newSp.start = start - 1;
                        this.spans.add(newSp);
                    } else if (atOrSharp == 2) {
                        last_el.setText(last_el.getText().substring(0, last_el.getText().length() - 1));
                        lastSpan.length = last_el.getText().length();
                        Span newSp = new Span();
                        newSp.element = new SharpElement(content);
                        newSp.length = count + 1;
                        newSp.start = start - 1;
                        this.spans.add(newSp);
                    } else if (atOrSharp == 0) {
                        last_el.setText(last_el.getText() + insertStr);
                        lastSpan.length = last_el.getText().length();
                    }
                    
                    // A text span that held only the trigger is now empty and is dropped.
                    if (TextUtils.isEmpty(last_el.getText())) {
                        spans.remove(lastSpan);
                    }

                } else if (lastSpan.element instanceof AtElement || lastSpan.element instanceof SharpElement) {
                    // The inserted characters become a new plain text span placed after the last @
                    // or # span.
                    Span newSp = new Span();
                    newSp.element = new TextElement(insertStr);
                    newSp.length = insertStr.length();
                    newSp.start = start;
                    this.spans.add(newSp);
                }

            }

        } else {
            // With an empty list, only an @ or # insertion builds spans. The whole text is split
            // into a left text span, the mention and a right text span, and empty parts are left
            // out. Example: "hi @Tom ok" with start 4 and count 3 gives "hi " at 0, the mention at
            // 3 with length 4, and " ok" at 7.
            if (atOrSharp == 1 || atOrSharp == 2) {
                String totalStr = text.toString();

                String leftStr = totalStr.substring(0, start - 1);
                if (!TextUtils.isEmpty(leftStr)) {
                    Span newSp = new Span();
                    newSp.element = new TextElement(leftStr);
                    newSp.length = leftStr.length();
                    newSp.start = 0;
                    this.spans.add(newSp);
                }

                if (atOrSharp == 1) {
                    Span newSp = new Span();
                    newSp.element = new AtElement(content);
                    newSp.length = count + 1;
                    newSp.start = start - 1;
                    this.spans.add(newSp);
                } else if (atOrSharp == 2) {
                    Span newSp = new Span();
                    newSp.element = new SharpElement(content);
                    newSp.length = count + 1;
                    newSp.start = start - 1;
                    this.spans.add(newSp);
                }

                String rightStr = totalStr.substring(end);
                if (!TextUtils.isEmpty(rightStr)) {
                    Span newSp = new Span();
                    newSp.element = new TextElement(rightStr);
                    newSp.length = rightStr.length();
                    newSp.start = end;
                    this.spans.add(newSp);
                }

            }
        }

        lst.clear();
    }

}
