/*
 * Draws a curve for each series by sampling x from startX to endX and joining the samples with
 * line segments, within the chart data's bounds and on its x and y axis scales. startX, endX, yMin
 * and yMax come from the setters, so they must be set before draw. draw resets pointBounds and
 * labelTexts, reserves label slots and then draws each series in its colour. It leaves out the
 * activeIndex series when modeA equals modeB and the view is expanded.
 */
package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FunctionPlotRenderer extends Graph {

    int[][][] pointBounds;
    String[][] labelTexts;
    int[] height;  
    String setColor, width;
    double yMin,yMax,startX,endX; 
    
    public FunctionPlotRenderer(int set, int group, int point, int type, int len, int space, int width, int shape, int lineWidth, boolean reversed, boolean _3D, boolean transposed, ChartItem model){
        super(set,group,point,type,len,space,width,shape,lineWidth, reversed, _3D, transposed, model);
        this.height=new int[]{2,4,7,6,5,3};
    }  
    
    public final void setSetColor(String setColor){
        this.setColor = setColor;
    }
    
    public final String getSetColor(){
        return this.setColor;
    }
    
    public final void setWidth(String width){
        this.width = width;
    }
    
    public final String getWidth(){
        return this.width;
    }   
    
    public final void setYMin(double yMin){
        this.yMin = yMin;
    }
    
    public final double getYMin(){
        return this.yMin;
    }    

    public final void setYMax(double yMax){
        this.yMax = yMax;
    }
    
    public final double getYMax(){
        return this.yMax;
    }   
    
    public final void setStartX(double startX){
        this.startX = startX;
    }
    
    public final double getStartX(){
        return this.startX;
    }   

    public final void setEndX(double endX){
        this.endX = endX;
    }
    
    public final double getEndX(){
        return this.endX;
    }    

    
    @Override
    public final void draw(Graphics g, int basisX, int basisY, double factor){
        Rectangle r=this.data.getBounds();
        boundsX=r.x;
        boundsY=r.y;
        boundsWidth=r.width;
        boundsHeight=r.height;
        AxisScale xScale = this.data.getAxisRenderer().getScale(0);
        AxisScale yScale = this.data.getAxisRenderer().getScale(1);
        pointBounds=new int[this.seriesCount][pointCount][2];
        labelTexts=new String[this.seriesCount][pointCount];
        for(int i=0;i<this.seriesCount;i++){
            for(int k=0;k<pointCount;k++){
                labelTexts[i][k]="";
                for(int v=0;v<2;v++){
                    pointBounds[i][k][v]=0;
                }
            }
        }
        // inrange, together with expanded, decides whether the activeIndex series is skipped.
        boolean inrange=(this.modeA==this.modeB);
        // Expanded views reserve primary label slots and other views reserve secondary ones, one
        // slot per series and point.
        if(this.expanded)
            this.data.getTitleRenderer().allocateLabels(pointCount*this.seriesCount);
        else
            this.data.getTitleRenderer().allocateSecondaryLabels(pointCount*this.seriesCount);
        
        for(int k=0;k<this.seriesCount;k++){
            g.setColor(new Color(this.colors[k%30]));    
            if(inrange && this.activeIndex==k && this.expanded)
                continue;
            int prevX=-1,prevY=-1;
            // 步长至少为1，避免区间小于100时死循环
            for (int step = Math.max(1,(int)(endX-startX)/100),o = (int)startX;o <= (int)endX;o+=step){
                int x1=this.boundsX+xScale.toPixel((double)o);
                // Each sample's y value comes from LinearScale.evaluate with yMin and yMax and is
                // mapped through the y scale.
                int y1=this.boundsY+yScale.toPixel(render.LinearScale.evaluate(1,o,yMin,yMax));
                // The first sample sets the previous point to itself, so the first segment has
                // zero length.
                if (o == (int)startX){
                    prevX=x1;
                    prevY=y1;
                }
                render.ShapeDrawer.drawLine(g, prevX, prevY,x1, y1, this.borderWidth, this.lineStyle,basisX,basisY,factor);
                if(prevX!=-1 && prevY!=-1){
                    prevX=x1;
                    prevY=y1;
                } else{
                    prevX=x1;
                    prevY=y1;
                }
            }
        }
    }
}
