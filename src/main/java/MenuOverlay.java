import javax.microedition.lcdui.Graphics;

/**
 * Pop-up list centred in a 128×116 area or, after setContent, a full-area text screen with a
 * title. Items are TextBoxes. Most methods swallow every exception, so a bad call leaves the
 * overlay unchanged or only partly updated instead of throwing.
 */
public class MenuOverlay {
    /**
     * 标题。
     */
    private String title;
    /**
     * 列表项文本框数组。
     */
    private TextBox[] items;
    /**
     * 项数。
     */
    private int itemCount;
    /**
     * 是否可滚动。
     */
    private boolean scrollable;
    /**
     * 当前选择。
     */
    private int selectedIndex;
    /**
     * 列表项最大宽度。
     */
    private int maxWidth;
    /**
     * 列表X坐标。
     */
    private int originX;
    /**
     * 列表Y坐标。
     */
    private int originY;
    /**
     * 列表引导Y坐标。
     */
    public int getListY() {
        return originY;
    }
    /**
     * 列表高度。
     */
    private int listHeight;
    /**
     * 列表的开始项。
     */
    private int scrollStart;
    /**
     * 是否标题模式。
     */
    private boolean titleMode;
    /**
     * 是否读取脏数据，重新构造滚动条。
     */
    private boolean dirty;
    /**
     * 滚动条框。
     */
    private TextBox popupBox;
    /**
     * 滚动条Y值。
     */
    private int sliderY;
    /**
     * 滚动条高度。
     */
    private int sliderHeight;

    /**
     * 选项标识数组。
     */
    private String[] optionLabels;
    /**
     * 每个项的选项的标识ID。
     */
    private int[][] optionIndices;
    /**
     * 一个项的选项选择对应数组中选择标识的索引。
     */
    private int[] selectedOptions;

    /**
     * 构造初始化。
     * @param dialogLabel 对话框的标题。
     * @param labels 选项列表的文本内容。
     * @param glyphIds 每个项的图标编号。
     * @param anchor 项文本的锚点。
     */
    public MenuOverlay(String dialogLabel, String[] labels, int[] glyphIds,
                       int anchor) {
        scrollable = true;

        titleMode = false;
        dirty = true;

        int maxHeight = 0;

        title = dialogLabel;

        // With a null list the constructor stops here with itemCount 0, so the other methods see
        // an empty list.
        if (labels == null)
        {
            return;
        }

        try {
            /* As we must load the items to create the overlay, we can specify the strings on creation */
            scrollStart = 0;
            itemCount = labels.length;
            items = new TextBox[itemCount];
            maxWidth = 0;
            listHeight = 0;

            /* For each string, create a text box with that text */
            for (int i = 0; i < labels.length; ++i) {
                // scrollStart is 0 in the constructor, so the index is simply i.
                items[i + scrollStart] = new TextBox(labels[i],
                        0, 2,
                        anchor,
                        -1, -1, -1, -1,
                        true);
                // An option value is applied only where the array has an entry and it is
                // non-negative. A short or null array leaves the remaining items unset.
                if((glyphIds != null) && (i < glyphIds.length)
                        && (glyphIds[i] >= 0)) {
                    items[i + scrollStart].setOption(glyphIds[i]);
                }
                /* While we're in the loop, we might as well figure out the maximum height and width */
                if (maxWidth < items[i + scrollStart].width) {
                    maxWidth = items[i + scrollStart].width;
                }
                if (maxHeight < items[i + scrollStart].height + 6) {
                    // maxHeight is used as a row pitch: an item height plus a 6-pixel gap.
                    maxHeight = items[i + scrollStart].height + 6;
                }
            }

            /* If there is a leading item, the width must also cover it */
            if (scrollStart > 0) {
                if (maxWidth < items[0].width) {
                    maxWidth = items[0].width;
                }
            }

            /* If the menu is too wide, force it to fit on the screen */
            if(maxWidth > 128) {
                // Clamped to the 128-pixel width so originX below is never negative.
                maxWidth = 128;
            }

            int listWidth = maxWidth;

            // Example: a 100-pixel-wide list gets originX 14.
            originX = (128 - listWidth) / 2;

            /* Since we now know the height of each text box, we can figure out where to position the list */
            listHeight = items.length * maxHeight - 6;
            // The last row has no gap after it, hence the -6 above. Example: 4 rows of pitch 16
            // give listHeight 58 and originY (116 - 58) / 2 = 29.
            originY = (116 - listHeight) / 2;

            /* Finally, we have all the information, so we can update the text boxes' locations, widths, and margins */
            int y = originY;
            // Rows advance by the box height plus the 6-pixel gap.
            for (int i = 0; i < itemCount; ++i) {
                items[i].setBounds(originX, y, listWidth,
                        maxHeight - 6);
                y += items[i].height + 6;
            }

            // Highlights the first row. With an empty list the call is rejected and nothing is
            // highlighted.
            selectItem(0);
        } catch (Exception e) {
        }
    }

    /**
     * 设置标题和内容。
     * @param label 内容的标题。
     * @param data 内容。
     */
    public void setContent(String label, Object[] data) {
        // A null data array leaves the current contents untouched.
        if (data == null)
        {
            return;
        }

        try {
            // Switches to title mode over the whole area. data[0] must be a String[] of lines and
            // data[1] an int[] whose non-zero entries centre the line in paint. A wrong type or a
            // too-short array throws after items is cleared, and the exception is swallowed.
            items = null;
            optionIndices = null;
            scrollable = true;
            titleMode = true;
            originX = 0;
            originY = 0;
            maxWidth = 128;
            listHeight = 116;

            if (label != null)
            {
                items = new TextBox[] {
                        new TextBox(label, 0, 0, Graphics.HCENTER | Graphics.TOP,
                                -1, -1, -1, -1, true)
                };
                /* Center */
                items[0].setBounds(-1, 4, -1, items[0].height);
                // The list starts below the title: its height plus 4 pixels above, 4 below and a
                // 1-pixel gap. The same amount comes off listHeight.
                originY += items[0].height + 4 + 4 + 1;
                listHeight -= originY;
            }

            optionLabels = (String[]) data[0];
            selectedOptions = (int[]) data[1];
            itemCount = optionLabels.length;

            /* If all items fit, we don't need scrolling */
            if (listHeight > (0 + GameFont.getLineHeight(-3)) * itemCount) {
                // Scrolling is turned off only when every line fits with room to spare. An exact
                // fit still scrolls.
                scrollable = false;
            }

            selectedIndex = 0;
            scrollStart = 0;
        } catch (Exception e) {
        }
    }

    /**
     * 选择当前的项。
     * @param _selectedIndex 要选择的项的编号。
     */
    public void selectItem(int _selectedIndex) {
        // _selectedIndex is relative to scrollStart, while selectedIndex stores the absolute
        // index.
        try {
            /* Can't select unexisting items */
            if ((_selectedIndex < 0) || (_selectedIndex >= itemCount - scrollStart)) {
                return;
            }
            selectedIndex = scrollStart + _selectedIndex;

            /* On title screens we don't have anything highlighted */
            if (titleMode) return;

            for (int i = scrollStart; i < itemCount; ++i) {
                if (i == selectedIndex) {
                    items[i].setStyle(3);
                } else {
                    items[i].setStyle(2);
                }
            }

            dirty = true;
            // paint(null) redoes the scroll layout without drawing, so the visible window follows
            // the new selection.
            paint(null);
        } catch (Exception e) {
        }
    }

    /**
     * 得到选择项的编号。
     * @return 选择项的编号。
     */
    public int getSelectedIndex() {
        return (selectedIndex - scrollStart);
    }

    /**
     * 移动选择项。
     * @param increment 移动的项数，正向增加移动，负向减少移动。
     */
    public void moveSelection(int increment) {
        try {
            if (!scrollable) return;
            // In title mode selectedIndex is the top visible line and never wraps. It stops at 0
            // and once the last line is on screen. Example: 30 lines, listHeight 100 and line
            // height 10 stop at index 20.
            if (titleMode) {
                if (increment > 0) {
                    if (selectedIndex >= itemCount -
                            (listHeight / (0 + GameFont.getLineHeight(-3)))) return;
                } else if (increment < 0) {
                    if (selectedIndex <= 0) return;
                }
            }
            // Outside title mode the selection wraps within scrollStart..itemCount-1 with a single
            // correction, so |increment| must not exceed that range's size. Example: 5 items,
            // selection 4, +1 gives 0.
            selectedIndex += increment;
            if (increment > 0) {
                if (selectedIndex > itemCount - 1) {
                    selectedIndex = selectedIndex - itemCount + scrollStart;
                }
            }
            if (increment < 0) {
                if (selectedIndex < scrollStart) {
                    selectedIndex = selectedIndex + itemCount - scrollStart;
                }
            }
            /* Reselect the new element we're on */
            selectItem(selectedIndex - scrollStart);
            dirty = true;
        } catch (Exception e) {
        }
    }

    /**
     * 设置项的一个选项的当前选择编号。
     * @param itemIndex 项编号。
     * @param _selectedOption 选项的当前选择编号。
     */
    public void setItemOption(int itemIndex, int _selectedOption) {
        // itemIndex is relative to scrollStart. The call is ignored for items without options and
        // for an out-of-range choice.
        try {
            /* 标题模式无选项或选择 */
            if (titleMode) {
                return;
            }
            /* 映射到实际的索引值 */
            int idx = itemIndex + scrollStart;
            /* 检测是否有效的索引 */
            if ((idx < scrollStart) || (idx >= itemCount) ||
                    (optionIndices == null) || (optionIndices[idx] == null) ||
                    (_selectedOption < 0) || (_selectedOption >= optionIndices[idx].length)) {
                return;
            }
            /* 设置当前选择 */
            selectedOptions[idx] = _selectedOption;
            /* 显示新的选择 */
            items[idx].setOptionText(
                    optionLabels[optionIndices[idx][selectedOptions[idx]]]);
        } catch (Exception e) {
        }
    }

    /**
     * 得到项的一个选项的当前选择编号。
     * @param itemIndex 项编号。
     * @return 选项的当前选择编号。
     */
    public int getItemOption(int itemIndex) {
        // 0 is returned both in title mode and for items without options, so it does not tell a
        // first option from none.
        if (titleMode) {
            return 0;
        }

        int idx = itemIndex + scrollStart;

        if ((optionIndices == null) || (idx < 0) || (idx >= optionIndices.length) ||
                (optionIndices[idx] == null)) {
            return 0;
        }

        return selectedOptions[idx];
    }

    /**
     * 设置当前选择的一个选项的当前选择编号。
     * @param increment 选择编号的增量，正是增加，负是减少。
     */
    public void cycleOption(int increment) {
        // Acts on the selected item. The wrap corrects only once, so |increment| must not exceed
        // the item's option count. Example: 3 options, choice 2, +1 gives 0.
        try {
            if (optionIndices == null || optionIndices[selectedIndex] == null)
                return;

            // Ignored in title mode and whenever scrollable is false.
            if ((!scrollable) || (titleMode)) return;
            selectedOptions[selectedIndex] += increment;
            /* Make the currently selected wrap around */
            if (increment > 0) {
                if (selectedOptions[selectedIndex] > optionIndices[selectedIndex].length - 1) {
                    selectedOptions[selectedIndex] = selectedOptions[selectedIndex] -
                            optionIndices[selectedIndex].length;
                }
            }
            if (increment < 0) {
                if (selectedOptions[selectedIndex] < 0) {
                    selectedOptions[selectedIndex] = selectedOptions[selectedIndex] +
                            optionIndices[selectedIndex].length;
                }
            }
            items[selectedIndex].setOptionText(
                    optionLabels[optionIndices[selectedIndex][selectedOptions[selectedIndex]]]);
        } catch (Exception e) {
        }
    }

    /**
     * 设置项的选项。
     * @param itemIndex 项编号。
     * @param _optionLabels 选项标识。
     * @param _selectedOption 选项的默认选择。
     */
    public void addOptions(int itemIndex, String[] _optionLabels, int _selectedOption) {
        try {
            /* Title mode has no options */
            if (titleMode) {
                return;
            }

            int idx = itemIndex + scrollStart;

            if ((idx < scrollStart) || (idx > itemCount - 1) || (_optionLabels == null)) {
                return;
            }
            if ((_selectedOption < 0) || (_selectedOption >= _optionLabels.length)) {
                // An out-of-range default falls back to the first label.
                _selectedOption = 0;
            }
            // optionLabels is one pool shared by all items, and optionIndices[idx] holds the pool
            // positions of this item's labels. Example: item 0 adds 3 labels (positions 0-2), then
            // item 1 adds 2 (positions 3-4).
            int baseIndex = 0;
            // The first call sizes the per-item arrays by the current itemCount.
            if (selectedOptions == null) {
                selectedOptions = new int[itemCount];
                optionIndices = new int[itemCount][];
                optionLabels = new String[_optionLabels.length];
            } else {
                /* We need to adjust the size of optionLabels beforehand */
                baseIndex = optionLabels.length;
                String[] oldOptionLabels = optionLabels;
                optionLabels = new String[baseIndex + _optionLabels.length];
                /* Copy over the old string data */
                System.arraycopy(oldOptionLabels, 0, optionLabels, 0, baseIndex);
            }
            /* Copy the new string data */
            System.arraycopy(_optionLabels, 0, optionLabels, baseIndex, _optionLabels.length);
            /* Create pointers to the proper option text elements */
            optionIndices[idx] = new int[_optionLabels.length];
            for (int i = 0; i < _optionLabels.length; ++i) {
                optionIndices[idx][i] = baseIndex++;
            }
            selectedOptions[idx] = _selectedOption;
            items[idx].setOptionText(optionLabels[optionIndices[idx][selectedOptions[idx]]]);
        } catch (Exception e) {
        }
    }

    public boolean isTitleMode() {
        return titleMode;
    }

    /**
     * 绘制菜单界面。
     * @param g 系统绘制对象。
     */
    public void paint(Graphics g) {
        // With g null, title mode does nothing, while list mode only recomputes the scroll layout
        // when needed.
        try {
            /* 标题模式的自己的特定绘制过程 */
            if (titleMode) {
                if (g == null) {
                    return;
                }
                /* Clear background to black */
                if (SystemData.variant == 0) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0x000000);
                }
                g.fillRect(0, 0, 128,
                        116);
                /* Paint the title */
                if (items != null) {
                    items[0].paint(g);
                }
                /* Print Options */
                int listI = selectedIndex;
                // Lines are drawn from the top visible line, selectedIndex, one line height apart.
                int delta = 0 + GameFont.getLineHeight(-3);
                if (SystemData.variant == 0) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0xffff00);
                }
                // The loop may run up to two lines past listHeight, and it also stops once the
                // last entry is drawn.
                for (int i = originY; i <= listHeight + 2 * delta;
                     i += delta) {
                    int moveRight = 0;
                    /* Entries with a non-zero option are centred, the others left-aligned */
                    if((selectedOptions != null) && (selectedOptions[listI] != 0)) {
                        // These lines centre on x 61; the others start at x 1.
                        moveRight = 0x3d;
                        GameFont.drawString(-3, optionLabels[listI++], g,
                                moveRight, i, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        moveRight = 0x01;
                        GameFont.drawString(-3, optionLabels[listI++], g,
                                moveRight, i, Graphics.LEFT | Graphics.TOP);
                    }
                    if (listI >= itemCount) {
                        break;
                    }
                }

                /* Draw the scroll bar */
                if (scrollable) {
                    /* Absolute length lines of the scroll bar */
                    int scroll = ((listHeight - (2 * 1)) * 100) / (1 +
                            (itemCount - (listHeight / delta)));
                    /* Print the current scroll position bar */
                    g.fillRect(125, originY + 1
                            + (scroll * selectedIndex) / 100,
                            2, 1 + (scroll / 100));
                    /* Print the scroll bar frame */
                    if (SystemData.variant == 0) {
                        g.setColor(0xff7900);
                    } else {
                        g.setColor(0xff1c9c);
                    }
                    // The frame spans x 124-127 around the thumb drawn above. The thumb moves
                    // (listHeight - 2) * 100 / (1 + hidden lines) hundredths of a pixel per line.
                    // Example: listHeight 100, line height 10 and 20 lines give 890, so it moves
                    // 8.9 pixels per line and is 9 pixels tall.
                    g.drawRect(124, originY,
                            3, listHeight
                                    - (2 - 1));
                }
                return;
            }

            // The list is laid out as a scrolling window only when it is taller than 110 pixels.
            // Shorter lists keep the constructor positions, leave popupBox null and get the plain
            // frame below. dirty limits this work to once per change.
            if (listHeight > (116 - (2 * 3)) && dirty) {
                dirty = false;

                int listOffsetY = 0;
                // Row pitch comes from the first row, or from the second when the first is a
                // leading item kept in view.
                int listH = items[0].height + 6;
                /* If there is a leading item, reserve its height as the offset */
                if (scrollStart > 0) {
                    listOffsetY = listH;
                    listH = items[1].height + 6;
                }

                // Example: pitch 16 and no leading item give 7 visible rows, scrollH 106 and
                // startY 5.
                int numPrinted = (116 - listOffsetY) / listH;
                int scrollH = (listH * numPrinted) + listOffsetY - 6;
                int startY = (116 - scrollH) / 2;

                /* Scroll so that the selected item stays visible */
                int scrollStart = this.scrollStart;
                // The local scrollStart is the window start, and the field is not changed. When
                // the selection lies past the window, the window moves so the selection becomes
                // its last row. Example: 7 rows and selection 9 show rows 3-9.
                int windowRow = selectedIndex - this.scrollStart;
                if (windowRow >= numPrinted) {
                    scrollStart = (selectedIndex - numPrinted) + 1;
                }

                int scrollHeight = 0;

                if (this.scrollStart > 0) {
                    // The -5 shifts the list left to make room for the scroll bar at originX +
                    // maxWidth + 1.
                    items[0].setBounds(originX + -5, startY,
                            items[0].width, items[0].height);
                    startY += items[0].height + 6;
                    scrollHeight += items[0].height + 6;
                }

                /* Show only the items inside the visible window */
                for (int i = this.scrollStart; i < itemCount; ++i) {
                    if ((i >= scrollStart) && (i < (scrollStart + numPrinted))) {
                        items[i].setVisible(true);
                        items[i].setBounds(originX + -5, startY,
                                items[i].width, items[i].height);
                        startY += listH;
                        scrollHeight += listH;
                    } else {
                        // Rows outside the window are hidden, not removed.
                        items[i].setVisible(false);
                    }
                }

                // Drops the gap after the last row.
                scrollHeight -= 6;

                /* Create the scroll bar, but don't paint it yet */
                popupBox = new TextBox("");
                popupBox.setStyle(2);
                popupBox.setBounds(originX + maxWidth + 6 + -5,
                        items[0].y, 4,
                        scrollHeight);

                // Thumb step in hundredths of a pixel per item. Example: scrollHeight 106 and 10
                // items give 1040, so an 11-pixel thumb moves 10.4 pixels per item.
                int sliderLength = (scrollHeight - (2 * 1))
                        * 100 / (itemCount - this.scrollStart);
                sliderY = items[0].y + 1
                        + (sliderLength * (selectedIndex - this.scrollStart)) / 100;
                sliderHeight = 1 + sliderLength / 100;
            }
            if (g == null) {
                return;
            }
            /* Paint a subtle, bold frame behind the menu */
            if (popupBox != null) {
                if (SystemData.variant == 0) {
                    g.setColor(0xffeb00);
                } else {
                    g.setColor(0xffff00);
                }
                // The frame has three layers: a filled panel 6 pixels around the list and scroll
                // bar, a darker inner outline, and a black outline one pixel further out.
                g.fillRect(originX + -5 - 6,
                        popupBox.y - 6,
                        maxWidth + 6 + 4
                                + (2 * 6),
                        popupBox.height + (2 * 6));
                if (SystemData.variant == 0) {
                    g.setColor(0xbdaa00);
                } else {
                    g.setColor(0x808000);
                }
                g.drawRect(originX + -5 - 6,
                        popupBox.y - 6,
                        maxWidth + 6 + 4
                                + (2 * 6) - 1,
                        popupBox.height
                                + (2 * 6) - 1);
                g.setColor(0x000000);
                g.drawRect(originX + -5 - 6 - 1,
                        popupBox.y - 6 - 1,
                        maxWidth + 6 + 4
                                + (2 * 6) + 1,
                        popupBox.height
                                + (2 * 6) + 1);

                /* Paint the scroll bar */
                popupBox.paint(g);
                /* Paint the internal scroll bar */
                if (SystemData.variant == 0) {
                    g.setColor(0xff7900);
                } else {
                    g.setColor(0xff1c9c);
                }
                g.fillRect(originX + maxWidth + 6 + 1 + -5,
                        sliderY, 2,
                        sliderHeight);
                /* Paint the internal scroll bar frame */
                if (SystemData.variant == 0) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0x000000);
                }
                g.drawRect(popupBox.x,
                        popupBox.y, popupBox.width - 1, popupBox.height - 1);
            } else {
                if (SystemData.variant == 0) {
                    g.setColor(0xffeb00);
                } else {
                    g.setColor(0xffff00);
                }
                g.fillRect(originX - 6, originY - 6,
                        maxWidth + 2
                                * 6, listHeight + 2 * 6);
                if (SystemData.variant == 0) {
                    g.setColor(0xbdaa00);
                } else {
                    g.setColor(0x808000);
                }
                g.drawRect(originX - 6, originY - 6,
                        maxWidth + 2 * 6 - 1, listHeight + 2 * 6 - 1);
                g.setColor(0x000000);
                g.drawRect(originX - 6 - 1, originY - 6 - 1,
                        maxWidth + 2 * 6 + 1, listHeight + 2 * 6 + 1);
            }
            /* Now, draw each item */
            for (int i = 0; i < itemCount; ++i) {
                items[i].paint(g);
            }
        } catch (Exception e) {
        }
    }
}
