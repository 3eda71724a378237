/*
 * Static lookup tables for the treasure category screens, all built from parallel arrays that are
 * matched up only by index. allImgId and allClassName form one flat list of 61 subcategories.
 * classImgId and className split those same 61 entries into 10 groups: 8+4+10+7+8+5+3+4+5+7 = 61.
 * The flat list and the groups hold the same icons in different orders. An icon id is the only
 * link between a grouped entry and its flat index. monsterId and monsterImageId are a separate
 * pair of 10.
 */
package com.soltavex.nlpi.view.treasure;

import com.soltavex.nlpi.R;

public class ClassDetailData {
    /**
     * The flat icon list: every id here is distinct, and every icon in classImgId appears here
     * exactly once. That lets a search by icon id return a single flat index, e.g. icon_week is at
     * index 16.
     */
    public static int[] allImgId =
            {R.mipmap.icon_shap, R.mipmap.icon_color, R.mipmap.icon_abc, R.mipmap.icon_bpm, R.mipmap. icon_land_transport, R.mipmap.icon_water_transport, R.mipmap.icon_air_transport, R.mipmap.icon_experiment
                    , R.mipmap.icon_material, R.mipmap.icon_body, R.mipmap.icon_computer, R.mipmap.icon_eletricity, R.mipmap.icon_machine, R.mipmap.icon_military,  R.mipmap.icon_time, R.mipmap.icon_month, R.mipmap.icon_week
                    , R.mipmap.icon_count, R.mipmap.icon_measure, R.mipmap.icon_enviroment, R.mipmap.icon_natural_disaster, R.mipmap.icon_weather, R.mipmap.icon_planet, R.mipmap.icon_vegetation, R.mipmap.icon_mineral
                    , R.mipmap.icon_food, R.mipmap.icon_water, R.mipmap.icon_aquatic, R.mipmap.icon_bird, R.mipmap.icon_insect, R.mipmap.icon_reptile, R.mipmap.icon_mammal, R.mipmap.icon_prehistory, R.mipmap.icon_polar
                    , R.mipmap.icon_craft, R.mipmap.icon_building, R.mipmap.icon_dance, R.mipmap.icon_music,R.mipmap.icon_paint, R.mipmap.icon_sculpture, R.mipmap.icon_clothes, R.mipmap.icon_drama, R.mipmap.icon_ball, R.mipmap.icon_athletics, R.mipmap.icon_folk_skill , R.mipmap.icon_aquatics
                    , R.mipmap.icon_community, R.mipmap.icon_home, R.mipmap.icon_school, R.mipmap.icon_gov, R.mipmap.icon_festival, R.mipmap.icon_finaacial_managment, R.mipmap.icon_agency, R.mipmap.icon_culture, R.mipmap.icon_life, R.mipmap.icon_history
                    , R.mipmap.icon_family, R.mipmap.icon_character_in_life, R.mipmap.icon_character_in_story, R.mipmap.icon_jobs, R.mipmap.icon_aborigines};
    /**
     * The name for each entry in allImgId, at the same index: allClassName[16] is "星期", which
     * matches allImgId[16], icon_week. Both arrays have 61 entries, so an index found in one can
     * be used in the other.
     */
    public static String[] allClassName = {"形狀", "顏色", "ABC", "ㄅㄆㄇ", "陸地", "水上", "天空", "實驗", "材料", "身體", "電腦", "電力", "機器", "軍事", "時間", "月份", "星期", "數數", "測量",
            "環境", "天災", "氣候", "星球", "植物", "礦物", "食物", "水", "水生動物", "鳥類", "昆蟲", "爬蟲類", "哺乳類", "史前動物", "極地動物", "手工藝", "建築", "舞蹈", "音樂", "繪畫", "雕塑", "服裝", "戲劇",
            "球類運動", "田徑", "民俗技藝", "水上運動", "社區", "家", "學校", "政府", "節慶", "理財", "機構", "文化", "生活", "歷史", "家族成員", "生活中的人物", "故事中的人物", "職業", "原住民"};
    /**
     * The outer index is the group id that ClassDetailFragment receives, from 0 to 9. Each row
     * lists the icons shown in that group's grid, in display order. Rows differ in length, from 3
     * for row 6 to 10 for row 2, so the inner index must stay below that row's length.
     */
    public static int[][] classImgId = {{R.mipmap.icon_enviroment, R.mipmap.icon_natural_disaster, R.mipmap.icon_weather, R.mipmap.icon_planet, R.mipmap.icon_vegetation, R.mipmap.icon_mineral, R.mipmap.icon_food, R.mipmap.icon_water},
            {R.mipmap.icon_shap, R.mipmap.icon_color, R.mipmap.icon_abc, R.mipmap.icon_bpm},//知
            {R.mipmap.icon_community, R.mipmap.icon_home, R.mipmap.icon_school, R.mipmap.icon_gov, R.mipmap.icon_festival, R.mipmap.icon_finaacial_managment, R.mipmap.icon_agency, R.mipmap.icon_culture, R.mipmap.icon_life
            , R.mipmap.icon_history},//社
            {R.mipmap.icon_aquatic, R.mipmap.icon_bird, R.mipmap.icon_insect, R.mipmap.icon_reptile, R.mipmap.icon_mammal, R.mipmap.icon_prehistory, R.mipmap.icon_polar},//動
            {R.mipmap.icon_craft, R.mipmap.icon_building, R.mipmap.icon_dance, R.mipmap.icon_music, R.mipmap.icon_paint, R.mipmap.icon_sculpture, R.mipmap.icon_clothes, R.mipmap.icon_drama},//藝
            {R.mipmap.icon_family, R.mipmap.icon_character_in_life, R.mipmap.icon_character_in_story, R.mipmap.icon_jobs, R.mipmap.icon_aborigines},//角
            {R.mipmap.icon_land_transport, R.mipmap.icon_water_transport, R.mipmap.icon_air_transport},//交
            {R.mipmap.icon_ball, R.mipmap.icon_athletics, R.mipmap.icon_folk_skill, R.mipmap.icon_aquatics},//運
            {R.mipmap.icon_time, R.mipmap.icon_month, R.mipmap.icon_week, R.mipmap.icon_count, R.mipmap.icon_measure},//數
            {R.mipmap.icon_experiment, R.mipmap.icon_material, R.mipmap.icon_body, R.mipmap.icon_computer, R.mipmap.icon_eletricity, R.mipmap.icon_machine, R.mipmap.icon_military}};//科


    /**
     * Must match classImgId row for row and cell for cell, because the adapter pairs image and
     * label at the same [group][position].
     */
    public static String[][] className = {{"環境", "天災", "氣候", "星球", "植物", "礦物", "食物", "水"},
            {"形狀", "顏色", "ABC", "ㄅㄆㄇ"},
            {"社區", "家", "學校", "政府", "節慶", "理財", "機構", "文化", "生活","歷史"},
            {"水生動物", "鳥類", "昆蟲", "爬蟲類", "哺乳類", "史前動物", "極地動物"},
            {"手工藝", "建築", "舞蹈", "音樂", "繪畫", "雕塑", "服裝", "戲劇"},
            {"家族成員", "生活中的人物", "故事中的人物", "職業", "原住民"},
            {"陸地", "水上", "天空"},
            {"球類運動", "田徑", "民俗技藝", "水上運動"},
            {"時間", "月份", "星期", "數數", "測量"},
            {"實驗", "材料", "身體", "電腦", "電力", "機器", "軍事"}};

    /**
     * Ten labels paired by index with monsterImageId. Their order is not the row order of
     * classImgId: for example, index 1 here is "交通", while classImgId row 1 is the shape/colour
     * group.
     */
    public static String[] monsterId = {"認知", "交通", "科學", "數學", "自然", "動物", "藝術", "運動", "社會", "角色"};
    /**
     * Same length and order as monsterId; entry i is the image for monsterId[i].
     */
    public static int[] monsterImageId = {R.mipmap.ms_cognition, R.mipmap.ms_traffic, R.mipmap.ms_science, R.mipmap.ms_math, R.mipmap.ms_natural, R.mipmap.ms_animal, R.mipmap.ms_art, R.mipmap.ms_sport, R.mipmap.ms_social, R.mipmap.ms_character};

}
