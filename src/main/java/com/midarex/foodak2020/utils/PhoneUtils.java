package com.midarex.foodak2020.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * A phone number given as its dialling code followed by the national digits ("97455123456"), or
 * with a leading "+". The backend takes it in E.164 form ("+97455123456"). Java, so callers may
 * use both the property and the accessor form.
 */
public class PhoneUtils {

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final String digits;
    private final Phonenumber.PhoneNumber number;

    public PhoneUtils(String fullNumber) {
        digits = fullNumber.replaceAll("[^0-9]", "");
        Phonenumber.PhoneNumber parsed;
        try {
            parsed = util.parse("+" + digits, null);
        } catch (NumberParseException e) {
            parsed = null;
        }
        number = parsed;
    }

    public String getBackendNumber() {
        return number == null ? "+" + digits : util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public String getNationalNumber() {
        return number == null ? digits : String.valueOf(number.getNationalNumber());
    }

    public int getCountryCode() {
        return number == null ? 0 : number.getCountryCode();
    }

    public String getFormattedNumber() {
        return number == null ? digits : util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }
}
