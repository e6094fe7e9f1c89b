/*
 * Draws horizontal bar charts and records where each bar landed, so that hover areas can be built
 * from that record later. draw reads the plot bounds and the value-axis scale from the shared
 * chart data. Mode 0 gives each series its own slot inside each point band and can add a trend
 * line. Modes 1 and 2 put the series of a group in one shared row, anchor labels between adjacent
 * bar ends, and can add a total and connector lines. While drawing, it fills barBounds and
 * labelValues and passes label anchors to the title renderer; drawTooltips reads those arrays and
 * barSize, so it must run after draw.
 */
package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import chart3.Defaults;
import chart3.TextFormat;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import report.section.ReportTreeNode;

public class BarChartRenderer extends Graph {

    //0-start,1-size,2-y
    int[][][] barBounds;
    //对应数值标签的内容
    String[][] labelValues;
    /**
     * barSize is the bar thickness in pixels chosen by the last draw, and drawTooltips reuses it
     * as the hover height. totalSize is copied from the chart data; when it is 3, labels and
     * totals are shifted by arrowSize.
     */
    int barSize,totalSize;
    
    public BarChartRenderer(int set, int group, int point, int type, int len, int space,int width, int shape,int lineWidth, boolean reversed, boolean _3D, boolean transposed, ChartItem chartData){
        super(set,group,point,type,len,space,width,shape,lineWidth,reversed,_3D,transposed,chartData);
    }
    
    @Override
    public final void draw(Graphics g, int basisX, int basisY, double factor){
        double data;
        // Bounds are re-read on every draw so that a resized plot area takes effect; every pixel
        // below is an offset from boundsX and boundsY.
        Rectangle r=this.data.getBounds();
        boundsX=r.x;
        boundsY=r.y;
        boundsWidth=r.width;
        boundsHeight=r.height;
        // In mode 0 there is one row per series; in modes 1 and 2 there is one row per group and
        // series pair, at row group*seriesCount+series. Each column is a point, and each cell
        // holds the bar's left pixel x, its pixel length and its top y.
        barBounds=new int[this.seriesCount*groupCount][pointCount][3];
        labelValues=new String[this.seriesCount*groupCount][pointCount];
        // Every cell is reset to zero and every text to empty, so drawTooltips and the connector
        // lines can tell cells with no bar from drawn ones.
        for(int i=0;i<this.seriesCount*groupCount;i++){
            for(int k=0;k<pointCount;k++){
                labelValues[i][k]="";
                for(int v=0;v<3;v++){
                    barBounds[i][k][v]=0;
                }
            }
        }
        // Scale 1 maps data values to horizontal pixel offsets from boundsX. Its baseline is the
        // pixel from which each bar grows to the left or to the right.
        AxisScale scale=this.data.getAxisRenderer().getScale(1);
        int division=scale.getBaseline();
        this.totalSize=this.data.getTotalSize();
        // Reserves one label slot per possible bar before any addLabel call.
        this.data.getTitleRenderer().allocateLabels(pointCount*this.seriesCount*groupCount);

        switch(mode){
            case 0:{
                // marginX is the preferred bar thickness, and marginY is the gap used only when
                // there is more than one series.
                barSize=marginX;
                int barSpace=((this.seriesCount==1)?0:marginY);
                // blank is the spare height shared out over totalCount+1 gaps. Example:
                // boundsHeight 400, pointCount 4, marginY 5, barSize 20 and totalCount 8 give
                // (400-5-20-160)/9 = 23.
                int blank=(boundsHeight-barSpace-pointCount*barSpace-barSize*totalCount)/(totalCount+1);
                // When the bars do not fit, the gaps collapse to 0, so (pointCount+1)*blank is
                // zero and barSize becomes boundsHeight/totalCount.
                if(blank<=0){
                    blank=0;
                    this.barSize=(boundsHeight-(pointCount+1)*blank)/(totalCount);
                }
                // Only a negative size is raised to 1; a size of zero stays zero.
                if(barSize<0){
                    barSize=1;
                }

                // Points and series are walked from last to first. u counts the bars already
                // placed at this point and matters only in the compacted layout.
                for(int k=pointCount-1;k>=0;k--){
                    // When nullCounts[k] is above zero and the data is enabled, the bars at this
                    // point shift down by half a slot per count and take consecutive slots u
                    // instead of their series slot i.
                    int index=nullCounts[k];
                    for(int i=this.seriesCount-1,u=0;i>=0;i--){
                        // A cell is drawn only when both the display value and the raw value are
                        // non-null and non-blank; otherwise, with values shown, its label text
                        // becomes null.
                        if(values[0][i][k]!=null && rawValues[0][i][k]!=null && !values[0][i][k].trim().equals("") && !rawValues[0][i][k].trim().equals("")){
                            try{
                                // Any exception from here on, such as a number that does not
                                // parse, lands in the outer catch and skips the rest of this bar,
                                // which can leave its barBounds cell at zero.
                                data=Double.valueOf(values[0][i][k]).doubleValue();
                                int barEnd=scale.toPixel(data);
                                // length is the distance between the value's pixel and the
                                // baseline, and x starts at the smaller of the two, so negative
                                // values extend to the left of the baseline. Example: baseline 100
                                // and barEnd 60 give x=boundsX+60 and length 40.
                                int length=(barEnd<division)?(division-barEnd):-(division-barEnd);
                                int x=this.boundsX+((barEnd<division)?barEnd:division);
                                // When the chart is not stacked the gap is dropped; this
                                // overwrites blank for all later bars and for the trend line.
                                blank=(!this.stacked)?0:blank;
                                int y;
                                int index1=i;
                                if(this.data.isEnabled() && index>0){
                                    // The band for point k starts at boundsHeight*k/pointCount.
                                    // The series slots, each blank+barSize tall, are centred
                                    // inside that band.
                                    y=this.boundsY+((blank+barSize)/2)*index+
                                    (this.boundsHeight*k)/this.pointCount+(blank+barSize)*u+(this.boundsHeight/pointCount-(blank+barSize)*this.seriesCount+blank)/2;
                                    u++;
                                } else
                                    y=this.boundsY+
                                     (this.boundsHeight*k)/this.pointCount+(blank+barSize)*i+(this.boundsHeight/pointCount-(blank+barSize)*this.seriesCount+blank)/2;
                                // index1 selects how drawBar shapes the bar, apart from the
                                // colour. With isShowExtra, bars are coloured by series (or all
                                // with colour 0 for a single series); otherwise they are coloured
                                // by point.
                                if(this.data.isShowExtra()){
                                    if(seriesCount==1){
                                        index1=0;
                                        g.setColor(new Color(this.colors[0]));
                                    }else{
                                        //index1 是区分图形画法的，而非颜色
                                        index1=i;                                
                                        g.setColor(new Color(this.colors[i%30]));                                    
                                    }
                                }else{
                                    index1=k;
                                    g.setColor(new Color(this.colors[k%30]));
                                }
                                //提取条件属性
                                for(int sz = 0;sz < this.data.getModel().getSize();sz++){
                                    // Each model entry with a non-empty primary label is a
                                    // condition evaluated for this series and point. When it
                                    // yields "true", its secondary label is parsed as an RGB
                                    // integer and replaces the colour, so a later matching entry
                                    // wins over an earlier one.
                                    if(!this.data.getModel().getPrimaryLabel(sz).equals("")){
                                        this.data.setFirstIndex(i);
                                        this.data.setThirdIndex(k);
                                        this.subtitle=TextFormat.formatOrFalse(this.data, this.data.getModel().getPrimaryLabel(sz), "String");
                                        if(this.subtitle.equals("true")){
                                            g.setColor(new Color(Integer.parseInt(this.data.getModel().getSecondaryLabel(sz))));
                                        }
                                    }
                                }
                                // The final colour is stored per point, modulo 30, and handed to
                                // setColorsBackup after the loop; the last bar drawn at a point
                                // decides it.
                                palette[k%30]=g.getColor().getRGB();                                                                 
                                render.ShapeDrawer.drawBar(g,x,y,length,barSize,totalSize,this.arrowSize,this.pointStyle,index1,this.getAlpha(),this.borderWidth,this.lineStyle,true,true,basisX,basisY,factor);
                                barBounds[i][k][0]=x;
                                barBounds[i][k][1]=length;
                                barBounds[i][k][2]=y;
                                String s="";
                                //这里转换成百分比
                                if(this.data.isShowExtra() && this.seriesCount!=1){
                                    s=Double.toString(render.MathUtil.divide(100*Double.valueOf(rawValues[0][i][k]).doubleValue(),posSums[k]));
                                } else{
                                    s=Double.toString(render.MathUtil.divide(100*Double.valueOf(rawValues[0][0][k]).doubleValue(),totals[0]));
                                }
                                //要根据value是正数还是负数来确定零轴之后的位置和零轴前的位置
                                if(this.data.getTitleRenderer().getMode()==0){
                                    if(this.data.getTitleRenderer().getPosition() == Defaults.INSIDE){
                                        this.data.getTitleRenderer().addLabel(this.boundsX+barEnd+((Double.valueOf(rawValues[0][i][k]).doubleValue()>0)?-length/2:length/2),y+barSize/2,k,i,rawValues[0][i][k],s,expanded);
                                    }else{
                                        this.data.getTitleRenderer().addLabel(((this.totalSize==3)?(this.boundsX+barEnd+((2*this.arrowSize)/3+1)):(this.boundsX+barEnd)),((this.totalSize==3)?(y+barSize/2-this.arrowSize/2):(y+barSize/2)),k,i,rawValues[0][i][k],s,expanded);
                                    }
                                }else{
                                    if(this.data.getTitleRenderer().getPosition() == Defaults.INSIDE){
                                        this.data.getTitleRenderer().addLabel(this.boundsX+length/2+1,((this.totalSize==3)?(y+barSize/2-this.arrowSize/2+3):(y+barSize/2)),k,i,rawValues[0][i][k],s,expanded);
                                    }else{
                                        this.data.getTitleRenderer().addLabel(((this.totalSize==3)?(this.boundsX+length+(this.arrowSize*2)/3+1):(this.boundsX+length+2)),((this.totalSize==3)?(y+barSize/2-this.arrowSize/2):(y+barSize/2)),k,i,rawValues[0][i][k],s,expanded);
                                    }
                                
                                }
                                // labelValues keeps the raw value in title mode 0 and the
                                // percentage otherwise; if formatting throws, the unformatted
                                // number is kept.
                                if(this.data.isShowValues()){
                                    String strValue;
                                    if(this.data.getTitleRenderer().getMode()==0){
                                            strValue=render.TextUtil.trim(Double.valueOf(rawValues[0][i][k]).doubleValue());
                                    }else{
                                            strValue=render.TextUtil.trim(Double.valueOf(s).doubleValue());
                                    }
                                    try{
                                        this.data.setFirstSeries(expanded);
                                        this.data.setFirstIndex(i);
                                        this.data.setThirdIndex(k);
                                        labelValues[i][k]=TextFormat.format(TextFormat.formatForItem(this.data,strValue,this.data.getUnitText(),"NUMBER"),this.data.getTitleText());
                                    }catch(Exception e){labelValues[i][k]=strValue;}
                                }
                            }catch(Exception e){}
                        } else{
                            if(this.data.isShowValues()){
                                labelValues[i][k]=null;
                            }
                        }
                    }
                }
                // Hands the per-point colours collected above to the chart data.
                this.data.setColorsBackup(this.palette);
                // The trend line needs a single set, more than one point and bar size mode 2. It
                // is fitted to set 0's non-blank points and needs two of them.
                if(this.showTrend && this.pointCount>1 && this.seriesCount==1 && this.data.getLabelMode()==2){
                    // x holds 1-based point positions and y1 holds series 0's values, packed so
                    // that blank points are skipped; n counts the points kept.
                    double[] x=new double[pointCount];
                    double y1[]=new double[pointCount];
                    int n=0;
                    for(int k=0;k<pointCount;k++){
                        if(values[0][0][k]==null || values[0][0][k].trim().equals("")) continue;
                        x[n]=k+1;
                        y1[n]=Double.valueOf(values[0][0][k]).doubleValue();
                        n++;
                    }
                    if(n>1){
                    // The line joins linear[0]+linear[1]*x at x=1 and at x=pointCount, each placed
                    // at the vertical centre of the first and the last point's slot. Example:
                    // linear values 10 and 2 with 5 points give the values 12 and 20.
                    render.LinearRegression lin=new render.LinearRegression(n, x, y1);
                    double[] linear=lin.compute();
                    int x1=boundsX+scale.toPixel(linear[0]+linear[1]*1);
                    int yPos1=boundsY+(this.boundsHeight*(0))/this.pointCount+(this.boundsHeight/pointCount-(barSize+blank)*this.seriesCount+blank)/2+barSize/2;
                    int x2=boundsX+scale.toPixel(linear[0]+linear[1]*pointCount);
                    int yPos2=boundsY+(this.boundsHeight*(pointCount-1))/this.pointCount+(this.boundsHeight/pointCount-(barSize+blank)*this.seriesCount+blank)/2+barSize/2;
                    g.setColor(trendColor);
                    render.ShapeDrawer.drawLine(g,x1,yPos1,x2,yPos2,this.trendWidth,this.trendStyle,basisX,basisY,factor);
                    }
                }
                break;
            }
        //水平柱状图
            case 1:
            case 2:{
                barSize=marginX;
                int barSpace;
                // The bars are shrunk so that pointCount*groupCount bars fill the height only when
                // they overflow. barSpace is then recomputed below in both cases.
                if((this.boundsHeight-barSize*pointCount*groupCount)<0){
                    barSpace=0;
                    barSize=this.boundsHeight/(pointCount*groupCount);
                    if(barSize<0) barSize=1;
                } else{
                    barSpace=0;
                }

                // barSpace centres the group's bars in each point band. Example: a band of 300/3 =
                // 100 with two bars of 50 leaves (100-100)/2 = 0; with barSize 20 it would be 30.
                barSpace=(groupCount>1)?
                         (this.boundsHeight/pointCount-barSize*groupCount)/2:
                         (this.boundsHeight/pointCount-barSize)/2;
                
                // vint holds, per group and point, the series with the largest positive value,
                // starting from series 0. drawBar later gets true in its last flag for that series
                // only.
                int[][] vint = new int[groupCount][pointCount];
                
                // vint2 and vint3 list the series with non-negative and with negative raw values.
                // Each list is filled from the top slot downward in falling series order, and
                // vint4 and vint5 end up holding the last series listed.
                int[][][] vint2 = new int[groupCount][this.seriesCount][pointCount];
                
                int[][][] vint3 = new int[groupCount][this.seriesCount][pointCount];
                int k=0;
                int i=0;
                int u=0;
                int v=0;  
                int[][] vint4 = new int[groupCount][pointCount];
                int[][] vint5 = new int[groupCount][pointCount];
                int temp=0;
                
                
                for(k=0;k<pointCount;k++){
                    for(i=groupCount-1;i>=0;i--){
                        vint[i][k]=0;
                        temp=seriesCount-1;
                        v=temp;
                        //pcount从大到小
                        for(u=seriesCount-1;u>=0;u--){
                            // Cells that are null, blank or zero are left out of every list,
                            // matching the skip test in the drawing loop.
                            if(rawValues[i][u][k]!=null && values[i][u][k]!=null && !values[i][u][k].trim().equals("") && !rawValues[i][u][k].trim().equals("") && Double.valueOf(rawValues[i][u][k]).doubleValue()!=0 && Double.valueOf(values[i][u][k]).doubleValue()!=0){
                            //这里最大的值只考虑对象的比较
                                if(values[i][vint[i][k]][k]==null || values[i][vint[i][k]][k].trim().equals("") || Double.valueOf(values[i][u][k])>Double.valueOf(values[i][vint[i][k]][k])){
                                        //这个对象如果是负数的话不显示。
                                        if(rawValues[i][u][k]!=null && Double.valueOf(values[i][u][k])>0){
                                            // The candidate replaces the current maximum only when
                                            // its value is positive, and it also replaces a holder
                                            // whose value is blank.
                                            vint[i][k]=u;
                                        }
                                }
                                // The sign of the raw value, not of the display value, decides
                                // which list a series joins.
                                if(Double.valueOf(rawValues[i][u][k])>=0){
                                    vint2[i][v][k]=u;
                                    v--;
                                    vint4[i][k]=u;
                                }
                                else {
                                    vint3[i][temp][k]=u;
                                    temp--;
                                    vint5[i][k]=u;
                                }
                            }
                        } //u是对象轴的位置，从0～SetCount
                    }
                }
                
                // u drops once per cell before anything can throw, so the barBounds row for group
                // i and series j is i*seriesCount+j. Example: with 2 series and 2 groups, group 1
                // series 0 is row 2.
                for(k=pointCount-1;k>=0;k--){
                    u=seriesCount*groupCount;
                    for(i=groupCount-1;i>=0;i--){
                        v=temp=seriesCount-1;
                        // m counts the cells skipped in the else branch so far in this group, so
                        // seriesCount-1-m picks the highest series above which every cell was
                        // skipped there.
                        int m=0;
                        for(int j=seriesCount-1;j>=0;j--){
                            try{
                                u--;                                
                                if(rawValues[i][j][k]!=null && Double.valueOf(rawValues[i][j][k]).doubleValue()!=0 && values[i][j][k]!=null && Double.valueOf(values[i][j][k]).doubleValue()!=0 && !values[i][j][k].trim().equals("") && !rawValues[i][j][k].trim().equals("")){
                                    data=Double.valueOf(values[i][j][k]).doubleValue();
                                    int barEnd=scale.toPixel(data);
                                    int x=this.boundsX+((barEnd<division)?barEnd:division);
                                    int y=0;
                                    // A single point centres the bars of all groups vertically;
                                    // otherwise group i takes the i-th bar slot of point k's band
                                    // after barSpace. Every series of a group shares the same y.
                                    if(pointCount==1){
                                       y=this.boundsY+(this.boundsHeight-barSize*groupCount)/2+i*barSize;
                                    }else{
                                       y=this.boundsY+(this.boundsHeight*k)/this.pointCount+i*barSize+barSpace;
                                    }
                                    int length=(barEnd<division)?(division-barEnd):-(division-barEnd);
                                    double number;
                                    int place=0;
                                    // place is the label anchor. For the last-listed series it
                                    // lies midway between the value's pixel and the baseline;
                                    // otherwise it lies midway between this series' pixel and that
                                    // of the next series in vint2 or vint3. v and temp advance
                                    // once per bar to track the list position. Example: pixels 180
                                    // and 120 give boundsX+150.
                                    if(Double.valueOf(rawValues[i][j][k])>=0){
                                        if(vint4[i][k]==j){
                                            number=scale.toPixel(Double.valueOf(values[i][j][k]).doubleValue());
                                            number=(number+division)/2;
                                            place=this.boundsX+(int)number;
                                        } else{
                                            number=scale.toPixel(Double.valueOf(values[i][vint2[i][v][k]][k]).doubleValue())+
                                                   scale.toPixel(Double.valueOf(values[i][vint2[i][v-1][k]][k]).doubleValue());
                                            number/=2;
                                            place=this.boundsX+(int)number;
                                        }
                                        v--;
                                    } else{
                                        if(vint5[i][k]==j){
                                            number=scale.toPixel(Double.valueOf(values[i][j][k]).doubleValue());
                                            number=(number+division)/2;
                                            place=this.boundsX+(int)number;
                                        } else{
                                            number=scale.toPixel(Double.valueOf(values[i][vint3[i][temp][k]][k]).doubleValue())+
                                                   scale.toPixel(Double.valueOf(values[i][vint3[i][temp-1][k]][k]).doubleValue());
                                            number/=2;
                                            place=this.boundsX+(int)number;
                                        }
                                    
                                        temp--;
                                    }
                                    // A single series is coloured by point, several series by
                                    // series; the conditions below can still override the colour.
                                    g.setColor(this.seriesCount==1?new Color(colors[k%30]):new Color(colors[j%30]));
                                    //提取条件属性
                                    for(int sz = 0;sz < this.data.getModel().getSize();sz++){
                                        if(!this.data.getModel().getPrimaryLabel(sz).equals("")){
                                            this.data.setSecondIndex(i);
                                            this.data.setFirstIndex(j);
                                            this.data.setThirdIndex(k);
                                            this.subtitle=TextFormat.formatOrFalse(this.data, this.data.getModel().getPrimaryLabel(sz), "String");
                                            if(this.subtitle.equals("true")){
                                                g.setColor(new Color(Integer.parseInt(this.data.getModel().getSecondaryLabel(sz))));
                                            }
                                        }
                                    }
                                    palette[k%30]=g.getColor().getRGB();                                                                 
                                    render.ShapeDrawer.drawBar(g,x,y,length,barSize,totalSize,this.arrowSize,this.pointStyle,(this.seriesCount==1)?k:j,this.getAlpha(),this.borderWidth,this.lineStyle,true,j==vint[i][k],basisX,basisY,factor);
                                    //在堆叠末端画出合计
                                    if(this.showPercent && (j==this.seriesCount-1-m) && this.mode==1){
                                        g.setColor(this.textColor);
                                        g.setFont(new Font(this.axisTitle,this.scale,this.density));
                                        String s=TextFormat.format(Double.toString(this.posSums[k]),this.footer);
                                        int len=g.getFontMetrics().stringWidth(s);
                                        int y2=y;
                                        // Example: density 12 and barSize 20 move the text down by
                                        // 4.
                                        if(this.density>barSize){
                                            y2=y-(this.density-barSize)/2;
                                        } else if(this.density<barSize){
                                            y2=y+(barSize-this.density)/2;
                                        }
                                        y2-=((this.totalSize==3)?this.arrowSize:0);
                                        int reads=x+length+((this.totalSize==3)?(this.arrowSize+3):4);
                                        render.TextUtil.drawText(g,s,reads,y2,len,this.density,0,0,basisX,basisY,factor);
                                    }
                                    String s="";
                                    // The label percentage always divides by posSums[k], whatever
                                    // the series count.
                                    s=Double.toString(render.MathUtil.divide(100*Double.valueOf(rawValues[i][j][k]).doubleValue(),this.posSums[k]));                                 
                                    // The anchor is place, which lies between bar ends rather than
                                    // at this bar's end.
                                    this.data.getTitleRenderer().addLabel(place,y+barSize/2,k,j,i,rawValues[i][j][k],s,expanded);    
                                    barBounds[u][k][0]=x;
                                    barBounds[u][k][1]=length;
                                    barBounds[u][k][2]=y;
                                    if(this.data.isShowValues()){
                                        String strValue=
                                                ((this.data.getTitleRenderer().getMode()==0)?
                                                render.TextUtil.trim(Double.valueOf(rawValues[i][j][k]).doubleValue()):
                                                render.TextUtil.trim(Double.valueOf(s).doubleValue()));
                                        try{
                                            this.data.setFirstSeries(expanded);
                                            this.data.setSecondIndex(i);
                                            this.data.setFirstIndex(j);
                                            this.data.setThirdIndex(k);
                                            labelValues[u][k]=TextFormat.format(TextFormat.formatForItem(this.data, strValue,this.data.getUnitText(),"NUMBER"),this.data.getTitleText());
                                        }catch(Exception e){
                                            labelValues[u][k]=strValue;
                                        }
                                    }
                                }
                                else{
                                    if(this.data.isShowValues()){
                                        labelValues[u][k]=null;
                                    }
                                    m++;
                                }
                            }catch(Exception ex){
                            }
                        }
                    }
                }                  
                int currentPoint=0;
                int currentGroup=0;
                int currentSet=0;
                int num=0;
                // With one group, several points and showGrid, each series gets segments joining
                // the bottom-right of its bar at point m to the top-right of its bar at point m+1.
                if(groupCount==1 && pointCount>1 && this.showGrid){
                    int zeroPos=scale.toPixel(0.0);
                    int baseX=boundsX+((zeroPos<division)?zeroPos:division);
                    // tempX starts every point at the left of the zero pixel and the baseline. A
                    // cell whose stored x is not positive reuses the last end chosen for that
                    // point and takes its y from the band edges.
                    int[] tempX=new int[pointCount];
                    for(int n=0;n<pointCount;n++){
                        tempX[n]=baseX;
                    }
                    for(int n=0;n<seriesCount;n++){
                        for(int m=0;m<pointCount-1;m++){
                            int x1=0,y1=0,x2=0,y2=0;
                            if(barBounds[n][m][0]>0){
                                // Example: a bar at x 50 with length 80, top 30 and barSize 20
                                // starts its segment at (130, 50).
                                x1=barBounds[n][m][0]+barBounds[n][m][1];
                                y1=barBounds[n][m][2]+barSize;
                            }else{
                                x1=tempX[m];
                                y1=boundsY+(boundsHeight*(m))/this.pointCount+barSpace+barSize;
                            }
                            if(barBounds[n][m+1][0]>0){
                                x2=barBounds[n][m+1][0]+barBounds[n][m+1][1];
                                y2=barBounds[n][m+1][2];
                            }else{
                                x2=tempX[m+1];
                                y2=boundsY+(boundsHeight*(m+1))/this.pointCount+barSpace;
                            } 
                            tempX[m]=x1;
                            tempX[m+1]=x2;
                            // The segment uses the series colour when getOffset() is 0, and the
                            // background colour otherwise.
                            render.ShapeDrawer.drawLine(g,x1,y1,x2,y2,this.borderWidth,this.barWidth,(this.getOffset()==0)?new Color(colors[n%30]):getBackgroundColor(),basisX,basisY,factor);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }  
    }   

    @Override
    public final void drawTooltips(Graphics g, int basisX, int basisY, double factor, ReportTreeNode node, boolean expanded){
        // Hover areas are recorded only on AnnotatedGraphics; other targets get nothing.
        if(!(g instanceof render.AnnotatedGraphics)){
            return;
        }
        render.AnnotatedGraphics ag = (render.AnnotatedGraphics)g;
        
        int x2=0,y2=0,len=00;
        String title="",s="";
        // Walks every cell allocated by the last draw, including cells with no bar, whose zero
        // bounds produce a zero-width area at the basis point.
        if(barBounds!=null){
            for(int k=0;k<barBounds.length;k++){
                if(barBounds[k]!=null && barBounds[k]!=null){
                    for(int m=0;m<barBounds[k].length;m++){
                        x2 = barBounds[k][m][0] + basisX;
                        y2 = barBounds[k][m][2] + basisY;
                        len = barBounds[k][m][1];
                        // With a node, the row is split back into series and group: in mode 0 rows
                        // are series, otherwise series is k%seriesCount and group is
                        // k/seriesCount. The report expression is then evaluated for the title;
                        // without a node, title keeps the previous cell's value.
                        if(node != null){
                            this.data.setFirstIndex(mode==0?k:k%seriesCount);
                            if(mode!=0) this.data.setSecondIndex(k/seriesCount);
                            this.data.setThirdIndex(m);
                            title = app.expr.Evaluator.evaluate(this.data.getViewer().reportForm, this.data,node,"String");                        
                        }
                        // When not expanded, s keeps its previous value, which starts as the empty
                        // string.
                        if(expanded)
                            s = labelValues[k][m];
                        // Stored pixels are shifted by the basis, and the whole rectangle, len
                        // wide and barSize tall, is scaled by factor.
                        ag.addArea(new Rectangle2D.Double(x2*factor,y2*factor,len*factor,barSize*factor).getBounds2D(),title,s);
                    }
                }
            }
        }
    }
    
    
}
