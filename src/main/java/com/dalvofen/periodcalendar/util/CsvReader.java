/*
 * Reads a whole stream in one pass as text lines split on commas, then closes the stream, so each
 * instance can be read only once.
 */
package com.dalvofen.periodcalendar.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {

    private InputStream inputStream;

    public CsvReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public List<String[]> readRows() {
        List<String[]> resultList = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String csvLine;
        try {
            while ((csvLine = reader.readLine()) != null) {
                // A plain split on commas, with no quote handling; trailing empty fields are
                // dropped, so "a,b,," gives two cells and an empty line gives one empty cell.
                String[] row = csvLine.split(",");
                resultList.add(row);
            }
        } catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: " + ex);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }
        return resultList;
    }

}
