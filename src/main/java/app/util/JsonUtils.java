/*
 * Collects stateless static helpers: builders for JSON encoding and decoding exceptions,
 * descriptor lookup, small list factories, whole-file text reading, character and radix checks,
 * diagnostic strings, and two methods that push a float into a drawable's state. The JSON error
 * builders share one path: specialFloatDecodingError and decodingExceptionWithInput both end in
 * unexpectedTokenException and shorten the input with abbreviateInput. No fields are kept, so
 * calls need no particular order.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.q0_2;

import d6.q_2;

import ga.e_2;

import ia.g0_2;
import ia.n0_2;
import ia.t0_2;

import j6.d_2;
import j6.f_2;
import j6.h_2;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Result;
import kotlin.SynchronizedLazyImpl;
import kotlin.collections.EmptyList;

import kotlinx.serialization.json.internal.JsonDecodingException;
import kotlinx.serialization.json.internal.JsonEncodingException;

import l9.n_2;

import n3.k_2;

import p1.l0_2;

import t9.i_2;

import x9.j_2;

public class JsonUtils {

    public static j6.e_2 createDefault() {
        return new j6.e_2(0);
    }

    /**
     * Index 1 gives a d_2; 0 and every other value, negatives included, give an h_2, so no index
     * throws.
     */
    public static s.c_2 forIndex(int index) {
        switch (index) {
            case 0:
                return new h_2();
            case 1:
                return new d_2();
            default:
                return new h_2();
        }
    }

    /**
     * The cast throws ClassCastException if ia.q_2.b is not an n0_2, and requireNonNull throws
     * NullPointerException if it is null, both before the g0_2 is built.
     */
    public static final <T> fa.b_2<T> wrapSerializer(fa.b_2<T> serializer) {
        n0_2 instance = (n0_2) ia.q_2.b;
        Objects.requireNonNull(instance);
        e_2.a_2.b(instance);
        return new g0_2<>(serializer);
    }

    public static final fa.b_2<String> stringSerializer(i_2 receiver) {
        return t0_2.a;
    }

    /**
     * If lexer.r returns normally, throw null raises a NullPointerException, so no call of this
     * method completes normally.
     */
    public static final Void throwSpecialFloatingPoint(k_2 lexer, Number result) {
        l0_2.h(lexer, "<this>");
        l0_2.h(result, "result");
        lexer.r("Unexpected special floating-point value " + result + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification. It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'", lexer.e);
        throw null;
    }

    /**
     * Passes -1 as offset and error position, so the message gets no offset prefix and output of
     * 200 or more characters is cut to its last 60 behind "....."; a null key prints as null.
     */
    public static final JsonDecodingException specialFloatDecodingError(Number result, String key, String output) {
        l0_2.h(result, "value");
        l0_2.h(output, "output");
        return unexpectedTokenException(-1, "Unexpected special floating-point value " + result + " with key " + key + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification. It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'\nCurrent output: " + abbreviateInput(output, -1));
    }

    /**
     * When the kind differs from ga.f_2.a_2.a, only one step is taken: descriptor.j(0) if
     * descriptor.f() is true, else the descriptor itself. Otherwise the module is asked for a
     * serializer of the captured class, and the search recurses into that serializer's descriptor;
     * a missing class, serializer or descriptor ends it with the current one.
     */
    public static final e_2 unwrapDescriptor(e_2 descriptor, la.c_2 module) {
        e_2 contextual;
        l0_2.h(descriptor, "<this>");
        l0_2.h(module, "module");
        if (!l0_2.c(descriptor.c(), ga.f_2.a_2.a)) {
            return descriptor.f() ? descriptor.j(0) : descriptor;
        }
        l0_2.h(module, "<this>");
        l0_2.h(descriptor, "descriptor");
        y9.b_2 capturedClass = aa.f_2.h(descriptor);
        if (capturedClass != null) {
            fa.b_2 serializer = module.b(capturedClass, EmptyList.n);
            contextual = serializer != null ? serializer.a() : null;
        } else {
            contextual = null;
        }
        return contextual != null ? unwrapDescriptor(contextual, module) : descriptor;
    }

    public static final boolean isProbablyUtf8(za.e_2 buffer) {
        l0_2.h(buffer, "$this$isProbablyUtf8");
        try {
            za.e_2 prefix = new za.e_2();
            long byteCount = buffer.o;
            // The count passed with offset 0 is min(buffer.o, 64): 64 for 1000, 10 for 10.
            buffer.t(prefix, 0L, byteCount > 64L ? 64L : byteCount);
            // At most 16 values are checked; a non-whitespace ISO control value such as 0 returns
            // false, while 9 (tab) and 10 (newline) pass. Sixteen clean values, or prefix.H()
            // turning true first, return true.
            for (int i = 0; i < 16; i++) {
                if (prefix.H()) {
                    return true;
                }
                int codePoint = prefix.M();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    public static final <T> List<T> listOf(T... elements) {
        l0_2.h(elements, "elements");
        return elements.length > 0 ? l9.c_2.H(elements) : EmptyList.n;
    }

    public static final <T> List<T> listOfNotNull(T... elements) {
        // Always a new ArrayList, even when empty; non-null elements keep their order.
        ArrayList<T> arrayList = new ArrayList<>();
        for (T element : elements) {
            if (element != null) {
                arrayList.add(element);
            }
        }
        return arrayList;
    }

    public static final <T> List<T> compactList(List<? extends T> list) {
        // Size 0 gives EmptyList.n and size 1 a fresh singleton list; two or more returns the
        // argument itself, not a copy, so later changes to it show through.
        int size = list.size();
        if (size == 0) {
            return EmptyList.n;
        }
        if (size != 1) {
            return (List<T>) list;
        }
        return singletonListOf(list.get(0));
    }

    // Bit 0 of the mask selects the default charset.
    public static String readFileText$default(File file, Charset charset, int mask) throws IOException {
        // Mask bits other than bit 0 are ignored; with bit 0 clear the passed charset is used as
        // given.
        Charset resolvedCharset;
        if ((mask & 1) != 0) {
            resolvedCharset = aa.a_2.a;
        } else {
            resolvedCharset = charset;
        }
        l0_2.h(resolvedCharset, "charset");
        // Opened before the try, so a FileInputStream failure such as FileNotFoundException
        // propagates with no reader to close.
        Reader reader = new InputStreamReader(new FileInputStream(file), resolvedCharset);
        String text;
        try {
            StringWriter stringWriter = new StringWriter();
            // Reads up to 8192 chars per pass and appends only the count read; read returning -1
            // ends the loop.
            char[] chars = new char[8192];
            while (true) {
                int read = reader.read(chars);
                if (read < 0) {
                    break;
                }
                stringWriter.write(chars, 0, read);
            }
            text = stringWriter.toString();
            l0_2.g(text, "buffer.toString()");
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                a_2.f(reader, th);
            }
        }
        a_2.f(reader, null);
        return text;
    }

    public static final void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    /**
     * da.c_2 instances use their own toString; for others, concatenation calls target.toString(),
     * and a throw there is caught rather than propagated. A target printing Job with identity hash
     * 255 gives "Job@ff".
     */
    public static final String safeToString(n9.c_2<?> target) {
        if (target instanceof da.c_2) {
            return target.toString();
        }
        Object result;
        try {
            result = target + "@" + identityHashHex(target);
        } catch (Throwable th) {
            result = x5.a_2.d(th);
        }
        Object obj;
        // Fall back to the class name when toString() failed.
        if (Result.a(result) != null) {
            obj = target.getClass().getName() + "@" + identityHashHex(target);
        } else {
            obj = result;
        }
        return (String) obj;
    }

    public static <T> T requireNonNullWithMessage(T value, Object message) {
        // The cast runs first, so a non-String message throws ClassCastException even when value
        // is non-null.
        return Objects.requireNonNull(value, (String) message);
    }

    public static <T> void requireFieldSet(T value, Class<T> type) {
        // type is read only on failure; a class with no canonical name, such as an anonymous
        // class, gives "null must be set".
        if (value == null) {
            throw new IllegalStateException(String.valueOf(type.getCanonicalName()) + " must be set");
        }
    }

    public static final JsonEncodingException invalidMapKeyException(e_2 keyDescriptor) {
        return new JsonEncodingException(android.support.v4.media.b_2.a("Value of type '").append(keyDescriptor.b())
                .append("' can't be used in JSON as a key in the map. It should have either primitive or enum kind, but its kind is '")
                .append(keyDescriptor.c())
                .append("'.\nUse 'allowStructuredMapKeys = true' in 'Json {}' builder to convert such maps to [key1, value1, key2, value2,...] arrays.")
                .toString());
    }

    public static final JsonDecodingException unexpectedTokenException(int offset, String message) {
        l0_2.h(message, "message");
        // Only a non-negative offset adds the prefix: offset 5 with message x gives "Unexpected
        // JSON token at offset 5: x"; -1 leaves the message as is.
        return new JsonDecodingException(offset >= 0 ? "Unexpected JSON token at offset " + offset + ": " + message : message);
    }

    public static final JsonDecodingException decodingExceptionWithInput(int offset, String message, String input) {
        l0_2.h(message, "message");
        l0_2.h(input, "input");
        // The offset doubles as the error position, so -1 keeps the input's tail and other values
        // keep a window around it.
        return unexpectedTokenException(offset, message + "\nJSON input: " + abbreviateInput(input, offset));
    }

    public static final boolean isWhitespaceChar(char c) {
        // The checks cover different sets: tab is whitespace but not a space char, and no-break
        // space U+00A0 is a space char but not whitespace; both count here.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static final <T> Iterator<T> iteratorOf(final T[] array) {
        l0_2.h(array, "array");
        return new n_2<>(array);
    }

    public static final <T> k9.c_2<T> synchronizedLazy(s9.a_2<? extends T> initializer) {
        l0_2.h(initializer, "initializer");
        return new SynchronizedLazyImpl<>(initializer, null, 2);
    }

    public static final <T> List<T> singletonListOf(T element) {
        List singletonList = Collections.singletonList(element);
        l0_2.g(singletonList, "java.util.Collections.singletonList(element)");
        return singletonList;
    }

    public static final String abbreviateInput(String input, int errorPosition) {
        // Inputs under 200 chars are returned whole.
        if (input.length() < 200) {
            return input;
        }
        if (errorPosition == -1) {
            // Position -1 keeps the last 60 chars behind "....."; a 500-char input becomes "....."
            // plus chars 440 to 499.
            int startIndex = input.length() - 60;
            if (startIndex <= 0) {
                return input;
            }
            input = input.substring(startIndex);
            l0_2.g(input, "(this as java.lang.String).substring(startIndex)");
            return l0_2.n(".....", input);
        }
        // Otherwise 30 chars on each side are kept, with "....." only on a side that was cut. For
        // length 500, position 100 gives "....." + chars 70..129 + "....."; position 10 gives
        // chars 0..39 + ".....".
        int start = errorPosition - 30;
        int end = errorPosition + 30;
        String prefix = start <= 0 ? "" : ".....";
        String postfix = end >= input.length() ? "" : ".....";
        StringBuilder stringBuilder = android.support.v4.media.b_2.a(prefix);
        if (start < 0) {
            start = 0;
        }
        if (end > input.length()) {
            end = input.length();
        }
        // Positions above input.length() + 30 leave start past the clamped end, and substring
        // throws StringIndexOutOfBoundsException.
        input = input.substring(start, end);
        l0_2.g(input, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        stringBuilder.append(input);
        stringBuilder.append(postfix);
        return stringBuilder.toString();
    }

    public static final int checkRadix(int i) {
        // Accepts 2 through 36 and returns the value unchanged; 1 or 37 throws
        // IllegalArgumentException.
        if (2 > i || i >= 37) {
            StringBuilder sb = q0_2.a("radix ", i, " was not in valid range ");
            sb.append(new j_2(2, 36));
            throw new IllegalArgumentException(sb.toString());
        }
        return i;
    }

    public static final boolean charsEqualIgnoreCase(char c, char c2, boolean ignoreCase) {
        boolean equal = true;
        if (c == c2) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Both case forms are compared because some characters' case mappings are not one-to-one,
        // so one direction alone can miss a match; 'a' and 'A' match only with ignoreCase.
        c = Character.toUpperCase(c);
        c2 = Character.toUpperCase(c2);
        if (c != c2) {
            if (Character.toLowerCase(c) != Character.toLowerCase(c2)) {
                equal = false;
            }
        }
        return equal;
    }

    public static final String getSimpleClassName(Object obj) {
        return obj.getClass().getSimpleName();
    }

    public static final String identityHashHex(Object obj) {
        // Uses the identity hash, not an overridden hashCode, in lowercase hex without leading
        // zeros: 255 becomes ff.
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static final <T> int getLastIndex(List<? extends T> list) {
        l0_2.h(list, "$this$lastIndex");
        return list.size() - 1;
    }

    public static String stackTraceToString(Throwable e) {
        Throwable cause = e;
        // An UnknownHostException anywhere in the cause chain yields an empty string; otherwise
        // the full trace, causes included, is returned.
        while (cause != null) {
            if (cause instanceof UnknownHostException) {
                return "";
            }
            cause = cause.getCause();
        }
        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        e.printStackTrace(pw);
        pw.flush();
        return errors.toString();
    }

    public static final <T> List<T> arrayListOf(T... elements) {
        l0_2.h(elements, "elements");
        // Unlike listOf, an empty call still returns a new mutable ArrayList.
        if (elements.length == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(new l9.b_2(elements, true));
    }

    public static void setDrawableFloat(View view, float f) {
        Drawable background = view.getBackground();
        // Does nothing for a null or non-f_2 background; state.o is written and y() called only
        // when the value differs.
        if (background instanceof f_2) {
            f_2 drawable = (f_2) background;
            j6.f_2.b_2 state = drawable.n;
            if (state.o != f) {
                state.o = f;
                drawable.y();
            }
        }
    }

    public static void updateFromView(View view, f_2 drawable) {
        a6.a_2 overlay = drawable.n.b;
        // Returns early when drawable.n.b is null or its a flag is false, so q_2.a(view) is not
        // called; otherwise state.n gets the same change-only update.
        if (!(overlay != null && overlay.a)) {
            return;
        }
        float value = q_2.a(view);
        j6.f_2.b_2 state = drawable.n;
        if (state.n != value) {
            state.n = value;
            drawable.y();
        }
    }
}
