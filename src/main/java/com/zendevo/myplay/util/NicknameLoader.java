/*
 * Builds a nickname from the classpath resource nickname.txt, which is split into sections by
 * lines starting with "//". It joins one chosen line from the first section with one line from
 * either the second or the third section.
 */
package com.zendevo.myplay.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NicknameLoader {

    public static String readNicknames(int line1, int line2, int line3, int pos) {

        InputStream is = NicknameLoader.class.getClassLoader().getResourceAsStream("nickname.txt");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();

        try {

            String line = null;
            int section = 0;
            int index = 0;

            // Sections are separated by lines starting with "//"
            while ((line = br.readLine()) != null) {

                // The separator line itself counts as index 1 of its section, so line1 = 1 picks
                // the first line after it. Lines before the first separator belong to section 0
                // and are ignored.
                if (line.trim().startsWith("//")) {
                    section += 1;
                    index = 0;
                }

                if (section == 1) {
                    index += 1;
                    if (index == line1+1) {
                        result.append(line);
                    }
                }

                // An even pos reads from section 2 and an odd pos from section 3; a negative odd
                // pos matches neither, because its remainder is -1.
                if (pos % 2 == 0 && section == 2) {
                    index += 1;
                    if (index == line2+1) {
                       result.append(line);
                    }
                }

                if (pos % 2 == 1 && section == 3) {
                    index += 1;
                    if (index == line3+1) {
                        result.append(line);
                    }
                }

            }

            // Lines are joined with no separator, and an out-of-range index simply adds nothing.
            return result.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

}
