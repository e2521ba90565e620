/*
 * Summary page that turns a list of text lines into rows of statistics sections. update stores the
 * lines and parses them through the base class. It then rebuilds rows from the cell, band, row, tx
 * and power sections. A null list instead fills rows with those same five sections' defaults.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class DslSummary
        extends
        StatsPageBase
{
    public CellStatsSection cellStats=new CellStatsSection();
    public RowStatsSection rowStats=new RowStatsSection();
    public BandStatsSection bandStats=new BandStatsSection();
    public SnrStatsSection snrStats=new SnrStatsSection();
    public TxStatsSection txStats=new TxStatsSection();
    public RateStatsSection rateStats=new RateStatsSection();//线路参数的统计
    public PowerStatsSection powerStats=new PowerStatsSection();

    public DslSummary(List<Map<String,Object>> conf) {
        super(conf);
    }

    @Override
    public boolean update(List<String > action) {
        lines=action;
        parsed=parse(action);
        rows.clear();
        if(action ==null)
        {
            // The defaults are added in the same order as the parsed rows, so each section keeps
            // its position in rows either way.
            resetDefaults();
            return true;
        }

        rows.add(cellStats.build(parsed));
        rows.add(bandStats.build(parsed));
        rows.add(rowStats.build(parsed));
        rows.add(txStats.build(parsed));
        rows.add(powerStats.build(parsed));

        return rows.size() > 0;
    }

    private void resetDefaults() {
        this.rows.clear();
        this.rows.add(cellStats.defaults());
        this.rows.add(bandStats.defaults());
        this.rows.add(rowStats.defaults());
        this.rows.add(txStats.defaults());
        this.rows.add(powerStats.defaults());
    }
}
