// Stand-in for the app's own servers: the merchant's account book (requestType billingHandle,
// flags getMccTypeList, saveAccount, editAccount, deleteAccount, getMonthAccountList,
// getWeekAccountList, getAccountList, getAccountListByPage). The entries are kept per merchant; every
// list and total is computed from them.
package standin.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An entry is an income or a spending of a positive amount (two decimals at most) in a category of
 * its type, at a time (epoch millis) with an optional address and remark. Entries are grouped by
 * the server's local day; weeks run Monday to Sunday, and a month's weeks are numbered from the one
 * holding the 1st and cut at the month's ends. Lists run newest first; a balance is income minus
 * spending.
 */
public final class AccountBookEndpoints implements MposServer.Endpoints {

    private static final Map<ServerState, Book> BOOKS = Collections.synchronizedMap(new WeakHashMap<>());
    static final String HANDLE = "billingHandle";
    static final String INCOME = "INCOME";
    static final String SPENDING = "SPENDING";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static Book book(MposServer server) {
        return BOOKS.get(server.state());
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        Book book = new Book();
        BOOKS.put(state, book);

        server.secure(MposServer.rhc(HANDLE, "getMccTypeList"), call -> {
            String type = call.need("type", "请选择类别");
            String kind = "MccType_Spending".equals(type) ? SPENDING : "MccType_Income".equals(type) ? INCOME : null;
            if (kind == null) {
                return Reply.fail(Codes.FAIL, "类别类型错误");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (String[] c : Book.CATEGORIES) {
                if (c[0].equals(kind)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("dictId", c[1]);
                    m.put("dictName", c[2]);
                    m.put("imagePath", null);
                    out.add(m);
                }
            }
            return Reply.ok(out);
        });

        server.secure(MposServer.rhc(HANDLE, "saveAccount"), call -> {
            String owner = AuthEndpoints.merchant(state, call).customerNo;
            Entry e = new Entry();
            e.owner = owner;
            fill(e, call);
            synchronized (book) {
                e.id = ++book.lastId;
                book.entries.add(e);
            }
            return Reply.ok(String.valueOf(e.id));
        });

        server.secure(MposServer.rhc(HANDLE, "editAccount"), call -> {
            String owner = AuthEndpoints.merchant(state, call).customerNo;
            synchronized (book) {
                Entry e = book.find(owner, call.get("id"));
                Entry changed = new Entry();
                fill(changed, call);
                e.amount = changed.amount;
                e.spendingType = changed.spendingType;
                e.dictId = changed.dictId;
                e.dictName = changed.dictName;
                e.createTime = changed.createTime;
                e.address = changed.address;
                e.remark = changed.remark;
                return Reply.ok(String.valueOf(e.id));
            }
        });

        server.secure(MposServer.rhc(HANDLE, "deleteAccount"), call -> {
            String owner = AuthEndpoints.merchant(state, call).customerNo;
            synchronized (book) {
                Entry e = book.find(owner, call.get("id"));
                book.entries.remove(e);
                return Reply.ok(String.valueOf(e.id));
            }
        });

        server.secure(MposServer.rhc(HANDLE, "getMonthAccountList"), call -> {
            String owner = AuthEndpoints.merchant(state, call).customerNo;
            Calendar first = parse(call.need("yearMonth", "请选择月份"), "yyyy-MM", "月份格式不正确");
            Calendar next = (Calendar) first.clone();
            next.add(Calendar.MONTH, 1);
            List<Entry> entries = book.between(owner, first.getTimeInMillis(), next.getTimeInMillis());
            return Reply.ok(month(entries, first));
        });

        server.secure(MposServer.rhc(HANDLE, "getWeekAccountList"), call -> {
            String owner = AuthEndpoints.merchant(state, call).customerNo;
            long start = millis(call, "startCreateTime");
            long end = millis(call, "endCreateTime");
            List<Entry> entries = book.between(owner, start, end);
            Map<String, Object> week = sums(entries);
            week.put("weekOfMonth", String.valueOf(weekOfMonth(calendar(start))));
            week.put("weekPeriod", format(start, "MM.dd") + "-" + format(Math.max(start, end - 1), "MM.dd"));
            week.put("list", days(entries));
            week.put("records", items(entries));
            return Reply.ok(week);
        });

        server.secure(MposServer.rhc(HANDLE, "getAccountList"), call -> {
            String owner = AuthEndpoints.merchant(state, call).customerNo;
            List<Entry> entries = book.between(owner, millis(call, "startCreateTime"), millis(call, "endCreateTime"));
            Map<String, Object> out = sums(entries);
            out.put("list", days(entries));
            return Reply.ok(out);
        });

        server.secure(MposServer.rhc(HANDLE, "getAccountListByPage"), call -> {
            String owner = AuthEndpoints.merchant(state, call).customerNo;
            List<Entry> entries = book.between(owner, millis(call, "startCreateTime"), millis(call, "endCreateTime"));
            int size = number(call.get("size"), 10);
            int current = number(call.get("current"), 1);
            int from = (current - 1) * size;
            List<Entry> page = from >= entries.size() ? new ArrayList<>()
                    : entries.subList(from, Math.min(entries.size(), from + size));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("records", items(page));
            out.put("total", entries.size());
            out.put("current", current);
            out.put("size", size);
            out.put("pages", (entries.size() + size - 1) / size);
            return Reply.ok(out);
        });
    }

    /** The fields of a saved or changed entry, checked in the order the app's form asks for them. */
    private static void fill(Entry e, Call call) {
        String amount = call.need("amount", "请输入金额");
        BigDecimal value = amount.matches("\\d+(\\.\\d{1,2})?") ? new BigDecimal(amount) : null;
        if (value == null || value.signum() <= 0) {
            throw ServerState.abort(Codes.FAIL, "金额格式不正确");
        }
        String type = call.get("spendingType");
        if (!INCOME.equals(type) && !SPENDING.equals(type)) {
            throw ServerState.abort(Codes.FAIL, "请选择消费类别");
        }
        String[] category = Book.category(type, call.get("dictId"));
        if (category == null) {
            throw ServerState.abort(Codes.FAIL, "请选择分类");
        }
        long time = millis(call, "createTime");
        if (time <= 0) {
            throw ServerState.abort(Codes.FAIL, "请选择时间");
        }
        e.amount = value.setScale(2, RoundingMode.UNNECESSARY);
        e.spendingType = type;
        e.dictId = category[1];
        e.dictName = category[2];
        e.createTime = time;
        e.address = call.get("address");
        e.remark = call.get("remark");
    }

    /** A month: its sums, then its weeks that hold entries, newest first. */
    static Map<String, Object> month(List<Entry> entries, Calendar first) {
        Map<String, Object> out = sums(entries);
        Map<Integer, List<Entry>> byWeek = new LinkedHashMap<>();
        for (Entry e : entries) {
            byWeek.computeIfAbsent(weekOfMonth(calendar(e.createTime)), k -> new ArrayList<>()).add(e);
        }
        List<Map<String, Object>> weeks = new ArrayList<>();
        for (Map.Entry<Integer, List<Entry>> w : byWeek.entrySet()) {
            Calendar from = calendar(w.getValue().get(0).createTime);
            from.add(Calendar.DAY_OF_MONTH, -mondayOffset(from));
            if (from.get(Calendar.MONTH) != first.get(Calendar.MONTH)) {
                from = (Calendar) first.clone();
            }
            Calendar to = calendar(w.getValue().get(0).createTime);
            to.add(Calendar.DAY_OF_MONTH, 6 - mondayOffset(to));
            if (to.get(Calendar.MONTH) != first.get(Calendar.MONTH)) {
                to = (Calendar) first.clone();
                to.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            Map<String, Object> week = sums(w.getValue());
            week.put("weekOfMonth", String.valueOf(w.getKey()));
            week.put("weekPeriod", format(from.getTimeInMillis(), "MM.dd") + "-" + format(to.getTimeInMillis(), "MM.dd"));
            week.put("list", days(w.getValue()));
            week.put("records", items(w.getValue()));
            weeks.add(week);
        }
        out.put("weekData", weeks);
        return out;
    }

    /** The entries by day (newest first), each day with its sums. */
    static List<Map<String, Object>> days(List<Entry> entries) {
        Map<String, List<Entry>> byDay = new LinkedHashMap<>();
        for (Entry e : entries) {
            byDay.computeIfAbsent(format(e.createTime, "yyyy-MM-dd"), k -> new ArrayList<>()).add(e);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Entry>> d : byDay.entrySet()) {
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("day", d.getKey());
            day.put("weekDay", WEEK_DAYS[calendar(d.getValue().get(0).createTime).get(Calendar.DAY_OF_WEEK) - 1]);
            day.putAll(sums(d.getValue()));
            day.put("list", items(d.getValue()));
            out.add(day);
        }
        return out;
    }

    static Map<String, Object> sums(List<Entry> entries) {
        BigDecimal income = BigDecimal.ZERO.setScale(2);
        BigDecimal spending = BigDecimal.ZERO.setScale(2);
        for (Entry e : entries) {
            if (INCOME.equals(e.spendingType)) {
                income = income.add(e.amount);
            } else {
                spending = spending.add(e.amount);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("incomeSum", income.toPlainString());
        out.put("spendingSum", spending.toPlainString());
        out.put("totalBalance", income.subtract(spending).toPlainString());
        return out;
    }

    static List<Map<String, Object>> items(List<Entry> entries) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Entry e : entries) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.id);
            m.put("amount", e.amount.toPlainString());
            m.put("createTime", e.createTime);
            m.put("dictId", e.dictId);
            m.put("dictName", e.dictName);
            m.put("imagePath", null);
            m.put("remark", e.remark);
            m.put("spendingType", e.spendingType);
            m.put("address", e.address);
            out.add(m);
        }
        return out;
    }

    /** Which week of its month a day falls in: the week holding the 1st is week 1. */
    static int weekOfMonth(Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return (day.get(Calendar.DAY_OF_MONTH) - 1 + mondayOffset(first)) / 7 + 1;
    }

    /** Days since the Monday of the day's week (Monday 0 ... Sunday 6). */
    private static int mondayOffset(Calendar day) {
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar parse(String text, String pattern, String message) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(text));
            return c;
        } catch (java.text.ParseException e) {
            throw ServerState.abort(Codes.FAIL, message);
        }
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(millis));
    }

    private static long millis(Call call, String name) {
        try {
            return Long.parseLong(call.need(name, "请选择时间"));
        } catch (NumberFormatException e) {
            throw ServerState.abort(Codes.FAIL, "时间格式不正确");
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One entry of a merchant's account book. */
    public static final class Entry {
        public int id;
        public String owner;
        public BigDecimal amount;
        public String spendingType;
        public String dictId;
        public String dictName;
        public long createTime;
        public String address;
        public String remark;
    }

    /** Every merchant's entries. */
    public static final class Book {
        /** {type, dictId, dictName}: the categories the app offers for each type. */
        static final String[][] CATEGORIES = {
                {SPENDING, "SP_FOOD", "餐饮"}, {SPENDING, "SP_TRAFFIC", "交通"}, {SPENDING, "SP_SHOPPING", "购物"},
                {SPENDING, "SP_STOCK", "进货"}, {SPENDING, "SP_RENT", "房租"}, {SPENDING, "SP_UTILITY", "水电"},
                {SPENDING, "SP_WAGE", "工资"}, {SPENDING, "SP_OTHER", "其他"},
                {INCOME, "IN_SALES", "营业收入"}, {INCOME, "IN_COLLECT", "收款"}, {INCOME, "IN_REFUND", "退款"},
                {INCOME, "IN_OTHER", "其他收入"},
        };

        final List<Entry> entries = new ArrayList<>();
        int lastId;

        static String[] category(String type, String dictId) {
            for (String[] c : CATEGORIES) {
                if (c[0].equals(type) && c[1].equals(dictId)) {
                    return c;
                }
            }
            return null;
        }

        /** A merchant's entries with start <= time < end, newest first. */
        public synchronized List<Entry> between(String owner, long start, long end) {
            List<Entry> out = new ArrayList<>();
            for (Entry e : entries) {
                if (e.owner.equals(owner) && e.createTime >= start && e.createTime < end) {
                    out.add(e);
                }
            }
            out.sort(Comparator.comparingLong((Entry e) -> e.createTime).thenComparingInt(e -> e.id).reversed());
            return out;
        }

        public synchronized List<Entry> of(String owner) {
            return between(owner, Long.MIN_VALUE, Long.MAX_VALUE);
        }

        Entry find(String owner, String id) {
            for (Entry e : entries) {
                if (e.owner.equals(owner) && String.valueOf(e.id).equals(id)) {
                    return e;
                }
            }
            throw ServerState.abort(Codes.FAIL, "账单不存在");
        }
    }
}
