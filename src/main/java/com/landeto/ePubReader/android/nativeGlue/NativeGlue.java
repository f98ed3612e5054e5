package com.landeto.ePubReader.android.nativeGlue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The reader's book logic (JNI in the original), written in Java. A parsed CFI is kept under a
 * numeric handle, as the native side did: 0 means no CFI, and every other handle stays valid until
 * {@link #disposeCfi(long)}.
 */
public final class NativeGlue {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Cfi> CFIS = new ConcurrentHashMap<>();

    private NativeGlue() {
    }

    /** A parsed EPUB CFI: its text and the even/odd step numbers of its path. */
    static final class Cfi {
        final String stringRep;
        /** Steps of the package-document part, before the first "!". */
        final int[] packageSteps;

        Cfi(String stringRep, int[] packageSteps) {
            this.stringRep = stringRep;
            this.packageSteps = packageSteps;
        }
    }

    /**
     * Parses a CFI such as "epubcfi(/6/4[chap01]!/4/2/1:0)" and returns its handle, or 0 when the
     * text is not a CFI.
     */
    public static long getCFIFromStringRep(String cfiString) {
        Cfi cfi = parse(cfiString);
        if (cfi == null) {
            return 0;
        }
        long handle = NEXT_HANDLE.getAndIncrement();
        CFIS.put(handle, cfi);
        return handle;
    }

    /** Forgets the CFI held under the handle; 0 and unknown handles are ignored. */
    public static void disposeCfi(long handle) {
        CFIS.remove(handle);
    }

    /**
     * The spine index a CFI points into: its second package step, /6/4 being spine item 1
     * (itemrefs sit at even steps 2, 4, 6 ...). -1 when the handle or the step is missing.
     */
    public static int getSpineFromCfi(long handle) {
        Cfi cfi = CFIS.get(handle);
        if (cfi == null || cfi.packageSteps.length < 2) {
            return -1;
        }
        int step = cfi.packageSteps[1];
        if (step < 2 || step % 2 != 0) {
            return -1;
        }
        return step / 2 - 1;
    }

    static Cfi parse(String cfiString) {
        if (cfiString == null) {
            return null;
        }
        String text = cfiString.trim();
        if (text.startsWith("epubcfi(") && text.endsWith(")")) {
            text = text.substring("epubcfi(".length(), text.length() - 1);
        }
        if (!text.startsWith("/")) {
            return null;
        }
        int bang = text.indexOf('!');
        String packagePart = bang >= 0 ? text.substring(0, bang) : text;
        List<Integer> steps = new ArrayList<>();
        int i = 0;
        while (i < packagePart.length()) {
            char c = packagePart.charAt(i);
            if (c == '/') {
                int start = ++i;
                while (i < packagePart.length() && Character.isDigit(packagePart.charAt(i))) {
                    i++;
                }
                if (start == i) {
                    return null;
                }
                steps.add(Integer.parseInt(packagePart.substring(start, i)));
            } else if (c == '[') {
                // An id assertion: skip to its closing bracket, honouring ^ escapes.
                i++;
                while (i < packagePart.length() && packagePart.charAt(i) != ']') {
                    i += packagePart.charAt(i) == '^' ? 2 : 1;
                }
                i++;
            } else {
                // A terminal offset (":n", "~t", "@x:y") ends the path.
                break;
            }
        }
        if (steps.isEmpty()) {
            return null;
        }
        int[] array = new int[steps.size()];
        for (int k = 0; k < array.length; k++) {
            array[k] = steps.get(k);
        }
        return new Cfi(cfiString, array);
    }
}
