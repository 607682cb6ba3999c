/*
 * Declares the operations a JSON lexer offers its parser: reading and advancing the current token
 * with getToken, nextToken and setToken, converting the current token to numbers, strings, bytes,
 * enums and booleans, scanning field names and values through a k_2 symbol table, and moving the
 * cursor with next, setPosition, skipWhitespace and skipComment. Locale and TimeZone getters and
 * Feature checks are also part of it.
 */
package n1;

import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.TimeZone;

public interface JsonScanner {
    BigDecimal decimalValue();

    BigDecimal decimalValue(char expectNext);

    byte[] decodeBytes();

    double parseDouble(char expectNext);

    long parseLong(char expectNext);

    Number numberValue();

    Number scanNumberValue(boolean accept);

    float floatValue();

    float parseFloat(char expectNext);

    int getIntValue();

    String getStringValue();

    void setPosition(int pos);

    String numberString();

    int indexOf(char ch);

    String scanStringChar(char expectNext);

    char next();

    char getCurrentChar();

    void skipWhitespace();

    String scanSymbol(k_2 symbolTable);

    String scanSymbolValue(k_2 symbolTable);

    Enum<?> scanEnum(Class<?> enumClass, k_2 symbolTable, char expectNext);

    Locale getLocale();

    TimeZone getTimeZone();

    int getToken();

    String stringVal();

    long longValue();

    void nextTokenValue();

    String scanFieldName(k_2 symbolTable);

    String scanFieldString(k_2 symbolTable, char expectNext);

    boolean isBlank();

    void nextToken();

    int getPosition();

    String getString();

    boolean isMatch(char expectNext);

    boolean isEnabled(Feature feature);

    void setToken(int token);

    int getLength();

    void resetStringPosition();

    boolean scanBoolean();

    void close();

    boolean isEnabled(int feature);

    void reset();

    void skipComment();
}
