/*
 * Builds SQL text for paging through one table. The constructor normalises the filter and sort
 * clauses; getSql counts matching rows once through Yst_DbUtil, then returns a plain LIMIT query
 * for the first page or a NOT EXISTS query that skips earlier rows by key. getSql sets the shared
 * pageIndex field, which getSqlAsc and getSqlDesc also read.
 */
package com.torvero.ichat.db;

import com.torvero.ichat.utils.Lg;

public class Yst_Pager {
    /**
     * 当前页索引，从0开始
     */
    public int pageIndex = 0;
    /**
     * 当前页记录数
     */
    public int pageSize = 20;
    /**
     * 总记录数
     */
    public int pageTotal = 0;

    String mTableName;
    String mKey;
    public String mSqlWhere;
    public String mOrderBy;

    public Yst_Pager(String tableName, String Single_key, String sqlWhere, String orderBy, int pageSize) {
        mTableName = tableName;
        mKey = Single_key;
        // With no order given, the key columns are used, so a key of "id;ts" sorts by "id,ts".
        if (isEmpty(orderBy))
            mOrderBy = Single_key == null ? null : Single_key.replace(";", ",");
        else
            mOrderBy = orderBy;
        if (sqlWhere == null || sqlWhere.length() == 0)
            mSqlWhere = "";
        else {
            // A filter that already starts with the word "and" (any case) is kept; otherwise " and
            // " is prepended, so "status=1" becomes " and status=1" and can follow "Where 1=1".
            if (sqlWhere.toLowerCase().matches("(?s)and\\b.*"))
                mSqlWhere = sqlWhere;
            else
                mSqlWhere = " and " + sqlWhere;
        }

        this.pageSize = pageSize;

        // Only logs; the object is still built.
        checkNull();
    }

    public String getSql(int pageIndex) {
        this.pageIndex = pageIndex;
        // A nonzero total is cached for later pages, but a zero count is queried again on every
        // call.
        if (pageTotal == 0)
            analyseSql();
        // Indexes 0 and 1 both give the first page.
        if (0 != pageIndex && 1 != pageIndex) // 非首页
            return getSqlMuti();
        else
            return getSqlFirst();// 第一页

    }

    private void analyseSql() {
        String sql = String.format("Select count(1) from %s Where 1=1 %s Order by %s",
                mTableName, mSqlWhere, mOrderBy);
        int cnt = Yst_DbUtil.getInstance().getCount(sql);
        pageTotal = cnt;
    }

    private String getSqlFirst() {
        String sql = String.format(
                "Select * from %s Where 1=1 %s Order by %s limit %s",
                mTableName, mSqlWhere, mOrderBy, pageSize);
        return sql;
    }

    public String getSqlAsc() {
        // Takes the largest key among the first pageIndex * pageSize rows and returns the next
        // pageSize rows above it; pageIndex 2 with pageSize 20 skips 40 rows.
        String sql = String.format(
                "Select * from %s  Where %s > (select max(%s) from ( Select %s from %s Where 1=1 %s order by %s  LIMIT %s) as tblTmp)   and 1=1 %s order by %s LIMIT %s",
                mTableName, mKey, mKey, mKey, mTableName, mSqlWhere, mOrderBy, pageIndex * pageSize, mSqlWhere, mOrderBy,
                pageSize);
        return sql;
    }

    public String getSqlDesc() {
        String sql = String.format(
                "Select * from %s  Where %s < (select min(%s) from ( Select %s from %s Where 1=1 %s order by %s  LIMIT %s) as tblTmp)   and 1=1 %s order by %s LIMIT %s",
                mTableName, mKey, mKey, mKey, mTableName, mSqlWhere, mOrderBy, pageIndex * pageSize, mSqlWhere, mOrderBy,
                pageSize);
        return sql;
    }

    private String getSqlMuti() {
        // Key columns may be split by ',' or ';', so "a;b" joins on both a and b.
        String[] tmpKeys = mKey.replace(",", ";").split(";");
        StringBuilder sb = new StringBuilder();
        for (String item : tmpKeys) {
            sb.append(" And [t0].[" + item + "] = [t2].[" + item + "]");
        }

        // Excludes rows whose key is among the first (pageIndex - 1) * pageSize sorted rows;
        // pageIndex 3 with size 20 skips 40.
        String sql = " SELECT * FROM " +
                mTableName +
                " AS [t0]  WHERE 1=1 " +
                mSqlWhere +
                " And NOT (EXISTS(  SELECT NULL AS [EMPTY]         FROM ( SELECT " +
                mKey.replace(";", ",") +
                " FROM " +
                mTableName +
                " AS [t1]                Where 1=1 " +
                mSqlWhere +
                " order by " +
                mOrderBy + " LIMIT " + (pageIndex - 1) * pageSize +
                ") AS [t2]        WHERE 1=1 " + mSqlWhere +
                sb.toString() +
                " ))  order by " + mOrderBy + " LIMIT " + pageSize;

        return sql;
    }

    private void checkNull() {
        if (isEmpty(mTableName) || isEmpty(mKey) || isEmpty(mOrderBy)) {
            Lg.error("_________________tableName,key,sqlWhere cannot null!");
            return;
        }
    }

    private boolean isEmpty(String value) {
        // The literal text "null" also counts as empty.
        return value == null || value.length() == 0 || "null".equals(value);
    }

}
