/*
 * Builds a fixed-order list of connection settings from text lines: two standard entries, then
 * rate, data, port, feature, level and alarm. load keeps the lines, parses them into valueMap with
 * parseLines, and clears items. When the map has no Conn_Standard key, every part contributes its
 * default item instead. Otherwise standardPart reads the map first and then supplies its two
 * items, while the other parts build theirs directly from the map.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

/**
 * 连接属性配置参数管理类
 *
 */
public class ConnectionConfig extends ConfigBase {
    public LineSpeedRatio dataPart = new LineSpeedRatio();
    public StandardPart standardPart = new StandardPart();
    public FeaturePart featurePart = new FeaturePart();
    public MaxSpeedStrings ratePart = new MaxSpeedStrings();
    public PortPart portPart = new PortPart();
    public LevelPart levelPart = new LevelPart();
    public UpstreamQosStatus alarmPart = new UpstreamQosStatus();

    private void addStandardItems() {
        items.clear();
        items.add(standardPart.firstDefaultItem());
        items.add(standardPart.secondDefaultItem());
        items.add(ratePart.defaultItem());
        items.add(dataPart.defaultItem());
        items.add(portPart.defaultItem());
        items.add(featurePart.defaultItem());
        items.add(levelPart.defaultItem());
        items.add(alarmPart.defaultItem());
    }

    @Override
    public boolean load(List<String> xml) {
        this.lines = xml;
        valueMap = parseLines(xml);
        // Clearing first means repeated load calls replace the items.
        items.clear();
        // without a standard entry the default items are used
        if (!valueMap.containsKey("Conn_Standard")) {
            addStandardItems();
            return true;
        }
        standardPart.readFrom(valueMap);
        items.add(standardPart.firstItem());
        items.add(standardPart.secondItem());
        items.add(ratePart.itemFrom(valueMap));
        items.add(dataPart.itemFrom(valueMap));
        items.add(portPart.itemFrom(valueMap));
        items.add(featurePart.itemFrom(valueMap));
        items.add(levelPart.itemFrom(valueMap));
        items.add(alarmPart.itemFrom(valueMap));
        return items.size() > 0;
    }

    public ConnectionConfig(List<Map<String, Object>> paramKeyList) {
        super(paramKeyList);
    }

}
