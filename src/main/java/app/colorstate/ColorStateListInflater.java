/*
 * Parses a selector XML resource into a ColorStateList, resolving item attributes through the
 * given theme when one is passed. createFromXml advances the parser to the root start tag and
 * hands off to createFromXmlInner. That method reads each direct item child: its color (following
 * a reference into another color state list if needed), an optional alpha multiplier, and its
 * state attributes. Colors and state specs are gathered into parallel growable arrays and copied
 * into exact-size arrays at the end.
 */
package app.colorstate;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tw.welvivel.Yating.Transcriber.R;

import styleable.Styleable;

public final class ColorStateListInflater {

    /**
     * Per-thread reusable holder for resolving item color references, so items do not each
     * allocate a TypedValue; ThreadLocal keeps inflations on different threads from sharing one.
     */
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    public static ColorStateList createFromXml(Resources resources, XmlPullParser xmlPullParser, Resources.Theme theme) throws IOException, XmlPullParserException {
        // The AttributeSet is a view over the same parser, so it always describes whichever tag
        // the parser is currently on.
        AttributeSet attrs = Xml.asAttributeSet(xmlPullParser);
        while (true) {
            int type = xmlPullParser.next();
            // Event 2 is START_TAG and 1 is END_DOCUMENT: other events such as whitespace text are
            // skipped, and reaching the end before any tag fails.
            if (type == 2 || type == 1) {
                if (type == 2) {
                    return createFromXmlInner(resources, xmlPullParser, attrs, theme);
                }
                throw new XmlPullParserException("No start tag found");
            }
        }
    }

    public static ColorStateList createFromXmlInner(Resources resources, XmlPullParser xmlPullParser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        String name = xmlPullParser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(xmlPullParser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items must be direct children of the selector, one level below it; deeper tags are
        // stepped over without being read.
        int innerDepth = xmlPullParser.getDepth() + 1;
        // Parallel arrays: entry i of stateSpecList is the state spec for colorList[i]; both start
        // at 20 slots and listSize counts the filled ones.
        Object[] stateSpecList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;
        while (true) {
            int next = xmlPullParser.next();
            // END_DOCUMENT
            if (next == 1) {
                break;
            }
            int depth = xmlPullParser.getDepth();
            // END_TAG that closes the selector
            if (depth < innerDepth && next == 3) {
                break;
            }
            if (next == 2 && depth <= innerDepth && xmlPullParser.getName().equals("item")) {
                int[] itemAttrs = Styleable.COLOR_STATE_LIST_ITEM;
                TypedArray obtainAttributes;
                if (theme == null) {
                    obtainAttributes = resources.obtainAttributes(attrs, itemAttrs);
                } else {
                    obtainAttributes = theme.obtainStyledAttributes(attrs, itemAttrs, 0, 0);
                }
                // Index 0 is the item's color; a resource id of -1 means the color was given
                // inline rather than as a reference.
                int resourceId = obtainAttributes.getResourceId(0, -1);
                int baseColor;
                resolved: {
                    if (resourceId != -1) {
                        TypedValue value = typedValueCache.get();
                        if (value == null) {
                            value = new TypedValue();
                            typedValueCache.set(value);
                        }
                        // Passing true follows reference chains down to the final value before its
                        // type is checked.
                        resources.getValue(resourceId, value, true);
                        int valueType = value.type;
                        // not a plain color int: try to inflate the referenced color state list
                        if (!(valueType >= 28 && valueType <= 31)) {
                            try (android.content.res.XmlResourceParser parser = resources.getXml(resourceId)) {
                                baseColor = createFromXml(resources, parser, theme).getDefaultColor();
                                break resolved;
                            } catch (Exception e) {
                                // fall back to the plain color below
                            }
                        }
                    }
                    // Reached for inline colors, resolved color ints and failed nested inflations;
                    // -65281 is used when the attribute is absent.
                    baseColor = obtainAttributes.getColor(0, -65281);
                }
                float alphaMod = 1.0f;
                // Attribute 1 takes precedence over attribute 2; with neither present the
                // multiplier stays 1 and the color's own alpha is kept.
                if (obtainAttributes.hasValue(1)) {
                    alphaMod = obtainAttributes.getFloat(1, 1.0f);
                } else if (obtainAttributes.hasValue(2)) {
                    alphaMod = obtainAttributes.getFloat(2, 1.0f);
                }
                // Recycled once every styled value is read; the state loop below uses the raw
                // AttributeSet instead.
                obtainAttributes.recycle();
                int attributeCount = attrs.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int stateCount = 0;
                // Every attribute except the color and the two alpha attributes counts as a state:
                // true stores its resource id and false stores the negated id, so
                // state_pressed="true" with state_enabled="false" gives {+pressed, -enabled}.
                for (int i = 0; i < attributeCount; i++) {
                    int attributeNameResource = attrs.getAttributeNameResource(i);
                    if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha
                            && attributeNameResource != R.attr.alpha) {
                        int nextCount = stateCount + 1;
                        if (!attrs.getAttributeBooleanValue(i, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[stateCount] = attributeNameResource;
                        stateCount = nextCount;
                    }
                }
                // Cuts the spec to stateCount entries; an item with no state attributes gets an
                // empty spec, which matches any state.
                int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, stateCount);
                // Scales only the alpha byte and keeps RGB: alpha 255 with alphaMod 0.5 gives
                // round(127.5) = 128, so 0xFF336699 becomes 0x80336699.
                int color = Math.round(Color.alpha(baseColor) * alphaMod) << 24 | baseColor & 0xffffff;
                int newSize = listSize + 1;
                int grownSize = 8;
                // Grows to double the current count, or to 8 when four or fewer entries exist;
                // with the initial 20 slots, the 21st item grows each array to 40.
                if (newSize > colorList.length) {
                    int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
                    System.arraycopy(colorList, 0, grownColors, 0, listSize);
                    colorList = grownColors;
                }
                colorList[listSize] = color;
                if (newSize > stateSpecList.length) {
                    // The new array is created with the original's component type, so it keeps the
                    // runtime type int[][].
                    Class componentType = stateSpecList.getClass().getComponentType();
                    if (listSize > 4) {
                        grownSize = listSize * 2;
                    }
                    Object[] grownStateSpecs = (Object[]) Array.newInstance(componentType, grownSize);
                    System.arraycopy(stateSpecList, 0, grownStateSpecs, 0, listSize);
                    stateSpecList = grownStateSpecs;
                }
                stateSpecList[listSize] = trimmedStateSpec;
                listSize = newSize;
            }
        }
        // Copies into exact-length arrays for the ColorStateList; a selector with no items yields
        // a list with zero entries.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colors);
    }
}
