/*
 * Builds day cells from the location's forecast points and lays them side by side in a
 * horizontally scrolled container tied to the panel's own Moment. Location or forecast changes,
 * and setLimitedDayCount, mark the cells stale so the next layout rebuilds them. Moment changes
 * only invalidate, so layout moves the highlight and, with auto-swipe, the scroll. Cells read the
 * stage for their font, so they are built only from doLayout once a stage is set.
 */
package yo.lib.ui.forecastPanel;

import java.util.ArrayList;
import java.util.Date;

import rs.lib.controls.RsControl;
import rs.lib.display.TapListener;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.weather.WeatherIconPicker;

/**
 * A strip of one cell per forecast day of a location (weather icon and temperature at 15:00 local time).
 * A tap on a cell moves the panel's own moment to that day (today goes live); the moment's day is highlighted.
 * It takes taps unless setInteractive(false); its touches go on to the interactive parents too.
 */
public class ForecastPanel extends RsControl {
    private static final long DAY_MS = 86400000L;

    public int sideMargin = 0;

    private Location myLocation;
    private Moment myMoment = new Moment();
    private WeatherIconPicker myPicker = new WeatherIconPicker();
    private ArrayList<Cell> myCells = new ArrayList<Cell>();
    private DisplayObjectContainer myContent = new DisplayObjectContainer();
    private Quad myBackground = new Quad();
    private boolean myIsDataValid;
    private boolean myIsAutoSwipeToSelection;
    private boolean myIsFocused;
    private boolean myIsRoundTop;
    /**
     * A negative value means no limit; zero or more caps the number of day cells.
     */
    private int myLimitedDayCount = -1;
    /**
     * Horizontal scroll of the cell strip in pixels; it is kept across layouts and clamped to the
     * strip's overflow on each layout.
     */
    private float myScrollX;

    public ForecastPanel(Location location) {
        myLocation = location;
        myBackground.setColor(0x000000);
        myBackground.setAlpha(0.3f);
        addChild(myBackground);
        addChild(myContent);
        setInteractive(true);
        onMotion.add(onPassMotion);
        location.onChange.add(onDataChange);
        location.weather.forecast.onChange.add(onDataChange);
        myMoment.onChange.add(onMomentChange);
    }

    public Moment getMoment() {
        return myMoment;
    }

    public void setAutoSwipeToSelection(boolean value) {
        myIsAutoSwipeToSelection = value;
        invalidate();
    }

    public void setFocused(boolean value) {
        myIsFocused = value;
        invalidate();
    }

    public void setRoundTop(boolean value) {
        myIsRoundTop = value;
        invalidate();
    }

    public void setLimitedDayCount(int count) {
        myLimitedDayCount = count;
        // The cell count depends on the limit, so the cells are rebuilt, not just laid out again.
        myIsDataValid = false;
        invalidate();
    }

    @Override
    public void setInteractive(boolean value) {
        super.setInteractive(value);
        for (Cell cell : myCells) {
            cell.setInteractive(value);
        }
    }

    @Override
    protected void doDispose() {
        myLocation.onChange.remove(onDataChange);
        myLocation.weather.forecast.onChange.remove(onDataChange);
        myMoment.onChange.remove(onMomentChange);
        removeCells();
    }

    private long getTodayMs() {
        return TimeUtil.getDateMs(myMoment.requestTodayDate());
    }

    private int findDayCount() {
        ArrayList<WeatherPoint> points = myLocation.weather.forecast.forecastPoints;
        if (points == null || points.size() == 0) return 0;
        // Adding the moment's time zone, in hours, to the last forecast point's start gives that
        // point's local time in ms.
        long lastLocalMs = points.get(points.size() - 1).getStart().getTime() + (long) (myMoment.getTimeZone() * 3600000f);
        // Counts whole days from today's date to that point, plus one for today. A last point 2.5
        // days after today's date floors to 2, so there are three cells. A last point before today
        // gives zero or less, which the max below turns into no cells.
        int n = (int) Math.floor((lastLocalMs - getTodayMs()) / (double) DAY_MS) + 1;
        if (myLimitedDayCount >= 0) n = Math.min(n, myLimitedDayCount);
        return Math.max(0, n);
    }

    private void removeCells() {
        for (Cell cell : myCells) {
            // The tap listener is detached before the cell is disposed, so a removed cell's taps
            // stop reaching selectDay.
            cell.tapListener.remove();
            myContent.removeChild(cell);
            cell.dispose();
        }
        myCells.clear();
    }

    private void buildCells() {
        removeCells();
        String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
        long todayMs = getTodayMs();
        float timeZone = myMoment.getTimeZone();
        for (int i = 0, n = findDayCount(); i < n; i++) {
            Date localDate = new Date(todayMs + DAY_MS * i);
            Cell cell = new Cell(i);
            cell.name.setText(i == 0 ? RsLocale.get("Today") : TimeUtil.formatDateShort(localDate, lang));
            // the weather at 15:00 local time of the day
            WeatherPoint point = myLocation.weather.forecast.findForecastPointForGmt(new Date(localDate.getTime() + (long) ((15 - timeZone) * 3600000f)));
            // The lookup above turns local 15:00 into GMT by subtracting the time zone: with a
            // zone of +3 it asks for the day's date plus 12 hours. A missing point or weather
            // shows "?" as the temperature.
            Weather weather = point == null ? null : point.getWeather();
            cell.temperature.setText(weather == null ? "?" : TemperatureIndicator.formatTemperature(weather));
            // The day variant of the icon is always requested, and a null weather yields
            // UNSUPPORTED. The icon is added only when createIcon returns one.
            cell.icon = TemperatureIndicator.createIcon(myPicker.pickForDayTime(weather, false));
            if (cell.icon != null) cell.addChild(cell.icon);
            cell.setInteractive(isInteractive());
            myCells.add(cell);
            myContent.addChild(cell);
        }
        myIsDataValid = true;
    }

    @Override
    protected void doLayout() {
        if (stage == null) return;
        // Data events only clear the flag, so the cells are rebuilt at most once per layout
        // however many events came in.
        if (!myIsDataValid) buildCells();
        float dpi = stage.getUiManager().dpiScale;
        float gap = 4 * dpi;
        float cellWidth = (float) Math.floor(72 * dpi);
        float cellHeight = 0;
        // Every cell gets the height of the tallest one: name, temperature, the icon if any, and
        // three gaps.
        for (Cell cell : myCells) {
            cellHeight = Math.max(cellHeight, cell.name.getHeight() + cell.temperature.getHeight() + 3 * gap
                    + (cell.icon == null ? 0 : cell.icon.getHeight()));
        }
        // This is the index of the moment's local day counted from today, and rounding absorbs a
        // remainder under half a day. A day outside the cells, such as one before today,
        // highlights no cell.
        int selectedIndex = (int) Math.round((TimeUtil.getDateMs(myMoment.requestLocalTime()) - getTodayMs()) / (double) DAY_MS);
        for (int i = 0; i < myCells.size(); i++) {
            Cell cell = myCells.get(i);
            cell.setX(i * cellWidth);
            cell.setSize(cellWidth, cellHeight);
            cell.background.setWidth(cellWidth);
            cell.background.setHeight(cellHeight);
            cell.background.setVisible(i == selectedIndex);
            cell.background.setAlpha(myIsFocused ? 0.45f : 0.25f);
            float y = gap;
            cell.name.setX((float) Math.floor(cellWidth / 2 - cell.name.getWidth() / 2));
            cell.name.setY(y);
            y += cell.name.getHeight() + gap;
            if (cell.icon != null) {
                cell.icon.setX((float) Math.floor(cellWidth / 2 - cell.icon.getWidth() / 2));
                cell.icon.setY(y);
                y += cell.icon.getHeight();
            }
            cell.temperature.setX((float) Math.floor(cellWidth / 2 - cell.temperature.getWidth() / 2));
            cell.temperature.setY(y);
        }
        float topGap = myIsRoundTop ? gap : 0;
        float visibleWidth = getWidth() - 2 * sideMargin;
        float maxScroll = Math.max(0, myCells.size() * cellWidth - visibleWidth);
        // Auto-swipe scrolls only as far as needed to show the selected cell. With 72-pixel cells,
        // a visible width of 200 and scroll 0, cell 4 spans 288 to 360, so the scroll becomes 160.
        if (myIsAutoSwipeToSelection && selectedIndex >= 0 && selectedIndex < myCells.size()) {
            float cellX = selectedIndex * cellWidth;
            if (cellX < myScrollX) myScrollX = cellX;
            if (cellX + cellWidth > myScrollX + visibleWidth) myScrollX = cellX + cellWidth - visibleWidth;
        }
        // The scroll is clamped between 0 and the strip's overflow. Seven 72-pixel cells in 200
        // pixels allow up to 304, so 160 stays.
        myScrollX = Math.min(maxScroll, Math.max(0, myScrollX));
        myContent.setX(sideMargin - myScrollX);
        myContent.setY(topGap);
        myBackground.setWidth(getWidth());
        myBackground.setHeight(cellHeight + topGap);
        setSizeInternal(getWidth(), cellHeight + topGap);
    }

    private void selectDay(int index) {
        // Today's cell returns the moment to live time instead of pinning it to today's date.
        if (index == 0) {
            myMoment.goLive();
        } else {
            myMoment.setLocalDay(new Date(getTodayMs() + DAY_MS * index));
        }
        // apply is called after either branch, so both kinds of selection are committed the same
        // way.
        myMoment.apply();
    }

    private EventListener onDataChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            myIsDataValid = false;
            invalidate();
        }
    };

    /**
     * The panel and every cell share this listener; each one sets the motion event's transparent
     * flag instead of consuming the event.
     */
    private EventListener onPassMotion = new EventListener() {
        @Override
        public void onEvent(Event e) {
            ((RsMotionEvent) e).transparent = true;
        }
    };

    private EventListener onMomentChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };

    private class Cell extends RsControl {
        final int index;
        final Quad background = new Quad();
        final TextField name;
        final TextField temperature;
        Sprite icon;
        final TapListener tapListener = new TapListener();

        Cell(int index) {
            this.index = index;
            // This reads the panel's stage, so a cell can only be made while the panel is on a
            // stage. buildCells ensures that by running only from doLayout after its stage check.
            FontStyle font = ForecastPanel.this.stage.getUiManager().theme.getMediumFontStyle();
            background.setColor(0xffffff);
            addChild(background);
            name = new TextField(font);
            addChild(name);
            temperature = new TextField(font);
            addChild(temperature);
            onMotion.add(onPassMotion);
            tapListener.add(this, new TapListener.Handler() {
                @Override
                public void handle(RsMotionEvent e) {
                    selectDay(Cell.this.index);
                }
            });
        }
    }
}
