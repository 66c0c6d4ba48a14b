package com.lannoren.appmakerstorenative.data.entity;

import java.util.ArrayList;

/**
 * Body of the calendar create/edit calls; CalendarData is one calendar entry in the responses.
 */
public class CalendarDataModel {

    /**
     * One calendar entry (calendar/datas responses).
     */
    public static class CalendarData {
    }

    /**
     * The calendar/datas list response.
     */
    public static class CalendarDataList extends ArrayList<CalendarData> {
    }
}
